/*
 * UI style codes that decide how a chat message is drawn, from plain text (0) and image (1)
 * through business (13). The codes are unique but not declared in numeric order; CHOICE_QUES is 3,
 * listed after 4 and 5. Beyond 0..13 there are only the special codes -1, 99, 100 and 101.
 */
package com.elrelio.logic.module.ai.mdoel

object AIMsgStyle {

    const val AI_MSG_UI_STYLE_TEXT = 0
    const val AI_MSG_UI_STYLE_IMAGE = 1
    const val AI_MSG_UI_STYLE_MARKDOWN = 2
    const val AI_MSG_UI_STYLE_SINGLE_VIDEO = 4
    const val AI_MSG_UI_STYLE_MUCH_VIDEO = 5
    const val AI_MSG_UI_STYLE_CHOICE_QUES = 3
    const val AI_MSG_UI_STYLE_QUESTION = 6
    const val AI_MSG_UI_STYLE_TARGET_SCHOOL = 7
    const val AI_MSG_UI_STYLE_SCHOOL_INFO_FORM = 8
    const val AI_MSG_UI_STYLE_SCHOOL_MATCH_FAILURE = 9
    const val AI_MSG_UI_STYLE_SCHOOL_NOT_MATCH = 10
    const val AI_MSG_UI_STYLE_SET_TARGET_SCORE = 11
    const val AI_MSG_UI_STYLE_GENERATED_PLAN = 12
    const val AI_MSG_UI_STYLE_BUSINESS = 13
    const val AI_MSG_UI_STYLE_INTENT_FAILURE = -1 //意图识别失败
    const val AI_MSG_UI_STYLE_ERROR = 100 //错误仅仅适用于前端
    const val AI_MSG_UI_STYLE_SHORTCUT = 101 //快捷入口
    const val AI_MSG_UI_STYLE_THINKING=99
}
