/*
 * Enumerates the entry points into the AI session feature; each constant carries only its name and
 * ordinal, with no value or mapping attached.
 */
package com.elrelio.logic.module.ai.session.config

enum class EntranceType {
    /** 拍照识别 */
    ENTRANCE_TYPE_TAKE_PHOTO,

    /** 写作批改 */
    ENTRANCE_TYPE_WRITING_CORRECTION,

    /** 选择院校 */
    ENTRANCE_TYPE_SELECT_SCHOOL,

    /** 设定院校 */
    ENTRANCE_TYPE_SET_SCHOOL,

    /** 聊天记录 */
    ENTRANCE_TYPE_HISTORY,

    /** 背景调查 */
    ENTRANCE_TYPE_BACKGROUND_SURVEY,

    /** Study Plan预览 */
    ENTRANCE_TYPE_STUDY_PLAN_PREVIEW,

    /** "+" 入口 */
    ENTRANCE_TYPE_PLUS,
}
