/*
 * Intent and argument keys shared by the course screens. Each value is the literal string an extra
 * is stored under, so the sender and the receiver must use the same constant.
 */
package com.elrelio.logic.module.course.new_course

object ParamKey {

    /**
     * Keys are plain strings, so two constants with the same value would collide in one bundle;
     * every value in this object is distinct.
     */
    const val PARAM_COURSE_ID = "course_id"
    const val PARAM_CHAPTER_ID = "chapter_id"
    const val PARAM_SECTION_ID = "section_id"
    const val PARAM_SECTION_NAME = "section_name"
    const val PARAM_CHAPTER_NAME = "chapter_name"
    const val PARAM_COURSE_NAME = "course_name"
    const val PARAM_INTRO_URL = "introUrl"
    const val PARAM_NOTE_COUNT = "note_count"

    const val PARAM_OUTER_NOTE_ID = "noteId"
    const val PARAM_PLAYER_FROM_NOTE = "player_from_note"
    const val PARAM_OUTER_PLAY_TIME = "seekTime"    //视频播放的开始时间
    const val PARAM_OUTER_NOTE_SHOW_TIME = "noteShowTime" //伴随视频播放的随堂笔记显示时间
    const val PARAM_OUTER_NOTE_TYPE = "note_type" //进入随堂笔记的type
    const val PARAM_COURSE_FROM_PAGE = "from_page"  //课程的进入来源
    const val PARAM_NOTE_FROM_PAGE = "note_from_page"  //随堂笔记的进入来源

    //课程详情的tab跳转key
    const val PARAM_COURSE_SWITCH_TAB = "tab"

    //DX课程的参数
    const val PARAM_PLAN_ID = "dxRole"
    const val PARAM_TEACHING = "teaching_list"
    const val PARAM_TASKDID_ID = "taskdId"
    /**
     * This is not PARAM_SECTION_ID: this string is camel case and that one is snake case, so the
     * two read different extras.
     */
    const val PARAM_PLAY_SECTION_ID = "sectionId"

    const val PARAM_PLAY_TRY_SEE_INFO = "playTrySeeInfo"

    const val DISPLAY_BATCH_DOWNLOAD = "display_batch_download"
    /**
     * The constant's name and its string differ, so senders must use the constant rather than a
     * string guessed from its name.
     */
    const val PARAM_SHOW_PAY_DIALOG = "isFirstBuy"

    const val PARAM_AI_CLASS = "isAIClass"

    const val PARAM_MBA_NOTE_SHOW_MINE_MARK = "mba_note_show_mine_mark"

}
