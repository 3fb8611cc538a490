/*
 * Collects the string keys used to store and read persisted settings and flags, plus helpers that
 * build per-id keys by joining an integer to a fixed suffix or key. Each constant's value is the
 * literal key, so renaming a constant changes nothing stored, while editing its string points
 * readers at a different entry. Because const vals are inlined into callers, every module that
 * uses a changed key must be recompiled.
 */
package com.elrelio.common.res.constant

object SPKeys {

    const val KEY_USE_LIVE_FLOAT_PLAY = "used_live_float_play"

    const val KEY_PROJECT = "mbadashi_project"

    const val KEY_PROJECT_VALUE = "mbadashi_project_type"

    const val KEY_PROJECT_LIST = "mbadashi_project_list"

    const val KEY_PROFILE = "profile"

    const val KEY_TOKEN = "token"

    const val KEY_SIGN_KEY = "randomId"

    const val KEY_IS_LOGIN = "login_flag"

    const val KEY_DEVICE_ID = "deviceId"

    const val KEY_MAB_DEVICE_ID = "mbaDeviceId"

    const val KEY_DEVICE_ID_TYPE = "deviceIdType"

    const val KEY_REFRESH_SIGN_KEY = "refreshSignKey"

    const val KEY_NEW_USER = "new_user_flag"

    const val KEY_NEWBIE_TIME = "newbie_time"

    const val KEY_NAV_NEWBIE_GUIDE_PAGE = "navNewBieGuidePage"

    /**
     * The stored key includes its trailing space, so lookups must use this constant rather than a
     * retyped literal.
     */
    const val KEY_SYS_CONFIG = "sys_config "

    const val KEY_USR_CONFIG = "user_config"

    const val KEY_FAST_ENTRY = "fast_entry"

    const val KEY_NO_WIFI_DOWNLOAD = "no_wifi_download"

    const val KEY_3G_4G_PLAY = "3g_4g_play"

    const val KEY_FIRST_INSTALL = "first_install"

    const val KEY_INDICATOR_FIRST_HINT = "indicator_first_hint"

    const val KEY_SERVER_TIME_DIFF = "server_time_diff"

    /**
     * Kept alongside the copy key below; the two strings differ, so they address separate entries.
     */
    @Deprecated("")
    const val KEY_FOLD_OPERATE_STATUS_JSON = "fold_operate_status_list"

    const val KEY_FOLD_OPERATE_STATUS_JSON_COPY = "fold_operate_status_list_copy"

    const val KEY_PHONE_STATE_PERMISSIONS_REJECT = "phone_state_premissions_reject"

    const val KEY_REVEICE_NOTIFACTION = "recevice_notifaction"

    const val KEY_SCHOOL_SEARCH_HISTORY = "ques_school_history"

    const val KEY_HOME_SEARCH_HISTORY = "home_search_history"

    const val KEY_QUES_SEARCH_HISTORY = "ques_search_history"

    const val KEY_REMINDER_TIP_TIME = "reminder_tip_time"

    const val KEY_NOTIFICATION_REMINDER_TIP_MONTH = "notification_reminder_tip_month"

    const val KEY_REMINDER_CLICK = "mine_reminder_click"

    const val KEY_SCHOOL_DIALOG = "school_dialog"

    const val KEY_IS_TODAY_DISCOVERY_CLOCK_TRAIN = "is_today_discovery_Clock_Train"

    const val KEY_IS_TODAY_DISCOVERY_KEEP_LEARN = "is_today_discovery_Keep_Learn"

    const val KEY_IS_TODAY_DISCOVERY_STUDY_TOOL = "is_today_discovery_study_tool"

    /**
     * Its string shares the is_today_discovery_ prefix with the three keys above even though the
     * constant name lacks that segment.
     */
    const val KEY_IS_TODAY_DAILY_CONTENT = "is_today_discovery_dailyPractice_content"

    //下载最大线程设置key
    const val KEY_USER_SET_MAX_DOWNLOAD_THREAD = "max_download_thread"

    //笔记文字引导
    const val KEY_NOTE_TEXT_GUIDE_SHOWED = "note_text_guide"

    //笔记拍照引导
    const val KEY_NOTE_IMG_GUIDE_SHOWED = "note_img_guide"

    //相关笔记引导
    const val KEY_RELATED_NOTE_GUIDE = "related_note_guide"

    //打印引导
    const val KEY_PRINT_GUIDE_SHOWED = "print_guide_showed"

    //播放器引导
    const val KEY_PLAYER_GUIDE_SHOWED = "player_guide"

    //播放器横屏引导
    const val KEY_PLAYER_GUIDE_LANDSCAPE_SHOWED = "player_guide_landscape"

    const val KEY_STUDY_SELECT_INDEX = "study_select_index"

    const val KEY_STUDY_COURSE_TYPE_ID = "study_course_type_id"

    const val KEY_STUDY_COURSE_SELECT_INDEX = "study_select_course_index"

    const val KEY_STUDY_PUBLIC_COURSE_TYPE_ID = "study_public_course_type_id"

    const val KEY_STUDY_REMINDER_ONCE_A_WEEK = "study_reminder_once_a_week"

    const val KEY_STUDY_REMINDER_WEEK_SAVE_OVERTIME = "study_reminder_once_a_week_overtime"

    const val KEY_FLOAT_PLAY_SECTION_ID = "float_play_section_id"

    const val KEY_FLOAT_PLAY_POSITION_X = "float_play_size_position_x"

    const val KEY_FLOAT_PLAY_POSITION_Y = "float_play_size_position_y"

    const val KEY_FLOAT_PLAY_SIZE_INDEX = "float_play_size_index"

    const val KEY_FLOAT_PLAY_SIZE_INDEX_INCREASE = "float_play_size_index_increase"

    const val KEY_FLOAT_WINDOW_SCALE_NOTICE_SHOWED = "float_window_scale_notice_showed"

    const val KEY_STUDY_HIDE_COURSE_TIP = "study_hide_course_tip"

    const val KEY_STUDY_CONTINUE_WATCH = "study_continue_watch"

    const val KEY_STUDY_VIEW_SCROLL_TO_BOTTOM_DATE = "study_fragment_scroll_to_bottom_date"

    const val KEY_COURSE_LABEL_SCROLL_TO_BOTTOM_DATE = "course_label_scroll_to_bottom_date"

    const val KEY_COMM_IS_TODAY = "comm_is_today"

    const val KEY_SSA_FIRST_SHOW_EXAM_ANIMATION = "ssa_first_show_exam_animation"

    const val KEY_LAST_UPDATE_ESTIMATED_SCORE = "last_update_estimated_score"

    const val KEY_HOME_EXAM_LEFT_TIME = "home_exam_left_time"

    const val KEY_HUAWEI_APP_MARKET_PUSH = "huawei_app_market_push"

    /**
     * Builds a per-id key by prefixing the receiver; for example, 12 yields
     * "12-ssa_special_tree_order_sort", so each id gets its own entry.
     */
    fun Int.getKEY_SSA_SPECIAL_TREE_ORDER_SORT() = "$this-ssa_special_tree_order_sort"

    const val KEY_IS_SHOW_VIEW_QUES_AI_RESULT = "view_ques_ai_result"

    const val KEY_NEW_USER_WELFARE_EXPIRE_TIME = "new_user_welfare_expire_time"

    const val KEY_MAIN_BOTTOM_AD_CLOSE_TIME_DAY = "main_bottom_ad_close_time_day"

    const val KEY_LAST_DIALOG_AD_DATE = "last_dialog_ad_date"

    const val KEY_SHOW_WRITING_CORRECTION_TAB = "writing_correction_tab"

    const val KEY_HANDOUTS_FONT_SIZE = "handouts_font_size"

    const val KEY_EXAM_REPORT_AI_NOTIFICATION = "exam_report_ai_notification"

    const val KEY_SUB_LAND_INNER_TOGGLE = "sub_land_inner_toggle"

    /**
     * The receiver may be null, and string templating then inserts the text null, giving
     * "null-course_directory_ad"; an id of 5 gives "5-course_directory_ad".
     */
    fun Int?.getKEY_COURSE_DIRECTORY_AD() = "$this-course_directory_ad"

    /**
     * AI教育声音开关
     */
    const val KEY_AI_EDU_SETTING_SOUND_SWITCH = "ai_edu_setting_sound_switch"

    /**
     * AI教育震动开关
     */
    const val KEY_AI_EDU_SETTING_VIBRATION_SWITCH = "ai_edu_setting_vibration_switch"

    const val KEY_AI_MARK_NOT_BEFORE_LEAVING_CONTACT_TEACHER = "ai_mark_not_before_leaving_contact_teacher"

    /**
     * 字幕开关状态缓存
     */
    const val KEY_VOD_SUBTITLE_SWITCH = "vod_subtitle_switch"

    /**
     * Appends the receiver after the key with no separator, unlike the prefix helpers above; for
     * example, 42 with "token" yields "token42". Because there is no separator, an id of 1 with
     * key "a1" and an id of 11 with key "a" both yield "a11".
     */
    @Deprecated("请采用createSpKey创建", ReplaceWith("key.createSpKey()"))
    fun Int.createKeyUserId(key: String): String {
        return key + this
    }

    @JvmName("createKeyUserIdOf")
    fun createKeyUserId(userId: Int, key: String): String = userId.createKeyUserId(key)
}
