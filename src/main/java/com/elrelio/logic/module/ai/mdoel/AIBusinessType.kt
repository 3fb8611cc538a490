/*
 * Integer codes for AIBusinessContent.msgSourceType, running from 1 to 8 with no gaps. They are
 * used to pick the entry icon and to decide whether Plus authorization is needed.
 */
package com.elrelio.logic.module.ai.mdoel

object AIBusinessType {

    const val MSG_SOURCE_TYPE_PHOTO = 1               //拍一拍
    const val MSG_SOURCE_TYPE_INPUT = 2                //输入解析
    const val MSG_SOURCE_TYPE_ANALYSIS = 3             //信息解析
    const val MSG_SOURCE_TYPE_CHOICE_SCHOOL = 4        //院校选项
    const val MSG_SOURCE_TYPE_SET_SCHOOL = 5           //设定目标院校和分数
    const val MSG_SOURCE_TYPE_XGFX = 6                 //相关内容分析
    const val MSG_SOURCE_TYPE_XZPG = 7                 //校准评估
    const val MSG_SOURCE_TYPE_TJLS = 8                 //调剂梳理

}
