/*
 * Listener for text selection actions. Every method has an empty default body, so implementers
 * override only the actions they need.
 */
package com.elrelio.logic.module.question.v2.topic

interface OnTextSelectionActionCallBack {
    fun onTranslate(text:String,touchX:Float,touchY:Float){}
    /**
     * 划线
     * @param text 上划线文本
     * @param isCancel 是否取消上划线
     * @param start 开始位置
     * @param end 结束位置
     */
    fun onMarker(text:String,isCancel:Boolean,start:Int,end:Int){}
    fun onCopy(text:String){}
}
