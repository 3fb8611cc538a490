/*
 * Contract that lets callers set text, selection, line limits and markers without depending on a
 * concrete view. FlexibleRichText implements it, and getView returns the underlying View.
 */
package com.elrelio.logic.module.question.v2.topic

import android.graphics.Rect
import android.view.ActionMode
import android.view.View
import com.bridato.flexiblerichtextview.marktext.SelectIndex

interface TextCore {
    fun getView(): View
    fun setSelectable(flag: Boolean)
    fun setActionModeCallback(callback: ActionMode.Callback)
    fun setTopicText(
        text: CharSequence,
        isPureText: Boolean
    )

    fun setMarkerIndexList(list: List<SelectIndex>?)
    fun setLineCount(newCount: Int, oldCount: Int)
    /**
     * 段落总行数
     */
    fun textLineCount(): Int
    fun getSelectionText():String
    fun getSelectionStartIndex():Int
    fun getSelectionEndIndex():Int
    fun getSelectionRect():Rect
    fun isExistMarker():Boolean
    fun isAnalyze():Boolean
    fun setAnalyze(isAnalyze:Boolean)
    /**
     * In FlexibleRichText both indices are inclusive, and isCancel true removes the range instead
     * of marking it. callBack then receives the resulting sorted list.
     */
    fun onSelectedChangeRange(startIndex:Int,endIndex: Int,isCancel:Boolean,callBack: OnMarkerChangeCallBack)
}
