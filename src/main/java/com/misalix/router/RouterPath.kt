/*
 * Holds the route strings the app navigates by; every one except ROUTER_GK_BASE is built by
 * putting ROUTER_BASE in front, as in "/mba/home". RouterRegex wraps each /mba constant in an enum
 * entry that keeps the full string as its route path. RouterUtils.getRealPath strips the "/mba"
 * prefix to get the path used for matching and for building a web URL. Because these are const
 * vals built from string templates, changing ROUTER_BASE changes every dependent constant at
 * compile time and also changes what getRealPath strips.
 */
package com.misalix.router

object RouterPath {
    /**
     * Shared prefix of every route below except ROUTER_GK_BASE; RouterUtils.getRealPath removes
     * exactly this text from the front of a path, so it must stay in step with the constants.
     */
    const val ROUTER_BASE = "/mba"
    /**
     * Spelled ROUTE_ rather than ROUTER_; RouterRegex.AI_CLASS_PLAN refers to it under that name,
     * and its real path after stripping is "/ai_class_plan".
     */
    const val ROUTE_AI_CLASS_PLAN = "$ROUTER_BASE/ai_class_plan"
    const val ROUTER_HOME = "$ROUTER_BASE/home"
    const val ROUTER_DOWNLOAD_MANAGER = "$ROUTER_BASE/download_manager"

    const val ROUTER_MSG_CENTER = "$ROUTER_BASE/msg_center"
    const val ROUTER_MSG_PUSH_SETTING = "$ROUTER_BASE/msg_push_setting"
    //载体页
    const val ROUTER_WEB_BROWSER = "$ROUTER_BASE/web_browser"

    //login模块
    const val ROUTER_AUTHOR = "$ROUTER_BASE/login"

    const val ROUTER_QUES_PRINT_TYPE = "$ROUTER_BASE/ques_print_type"

    const val ROUTER_QUES_PRINT = "$ROUTER_BASE/ques_print"

    const val ROUTER_QUES_PIC_SEARCH = "$ROUTER_BASE/ques_pic_search"

    const val ROUTER_QUES_SEARCH = "$ROUTER_BASE/ques_search"

    const val ROUTER_QUES_HISTORY = "$ROUTER_BASE/ques_history"

    const val ROUTER_QUES_EXAM = "$ROUTER_BASE/ques_exam"

    const val ROUTER_EXAM = "$ROUTER_BASE/ques_exercise"

    const val ROUTER_CORRECTING = "$ROUTER_BASE/correction"

    const val ROUTER_WRITING_CORRECT = "$ROUTER_BASE/writing_correct"

    const val ROUTER_QUES_REPORT = "$ROUTER_BASE/ques_report"

    const val ROUTER_QUES_PIC_SEARCH_RESULT = "$ROUTER_BASE/ques_pic_search_result"

    const val ROUTER_RECENT_HISTORY = "$ROUTER_BASE/recent_history"

    //bind模块
    const val ROUTER_BIND = "$ROUTER_BASE/account_binded"

    /**
     * Its real path is "/interact_trtc_room", while routePath() on RouterRegex.INTERACT_CLASS
     * returns the full "/mba/interact_trtc_room".
     */
    const val ROUTER_INTERACT_CLASS = "$ROUTER_BASE/interact_trtc_room"
    //个人中心模块
    const val ROUTER_USER_CENTER = "$ROUTER_BASE/user_center"
    //管理地址
    const val ROUTER_ADDRESS_MANAGER = "$ROUTER_BASE/address_manager"
    //编辑地址
    const val ROUTER_ADDRESS_EDIT = "$ROUTER_BASE/address_edit"
    //账户管理
    const val ROUTER_ACCOUNT_MANAGER = "$ROUTER_BASE/account_manager"
    //订单列表
    const val ROUTER_ORDER_LIST = "$ROUTER_BASE/order_list"
    //订单详情
    const val ROUTER_ORDER_DETAIL = "$ROUTER_BASE/order_detail"
    //修改收货地址
    const val ROUTER_CHANGE_ORDER_ADDRESS = "$ROUTER_BASE/order_address_change"
    //设置
    const val ROUTER_SETTING = "$ROUTER_BASE/setting"

    const val ROUTER_ABOUT = "$ROUTER_BASE/about"

    const val ROUTER_CUSTOMER_SERVICE = "$ROUTER_BASE/customer_service"

    const val ROUTER_HELP = "$ROUTER_BASE/help"

    //课程包模块
    const val ROUTER_COURSE_PACKAGE = "$ROUTER_BASE/package_course"

    const val ROUTER_NEW_COURSE_PLAYER = "$ROUTER_BASE/traincamp_course_player"

    /**
     * Nested one level deeper than ROUTER_NEW_COURSE_PLAYER: stripping the base leaves
     * "/mlk/traincamp_course_player", so the two player routes stay distinct strings despite
     * sharing the last segment.
     */
    const val ROUTER_GLOBAL_COURSE_PLAYER = "$ROUTER_BASE/mlk/traincamp_course_player"

    const val ROUTER_NEW_COURSE_DETAILS = "$ROUTER_BASE/trainingcamp_course_detail"

    /**
     * RouterRegex.GLOBAL_COURSE_PURCHASE appends a numeric segment pattern, so paths are tested
     * against "/mlk/trainingcamp_course_detail/[0-9]*".
     */
    const val ROUTER_GLOBAL_COURSE_PURCHASE = "$ROUTER_BASE/mlk/trainingcamp_course_detail"

    /**
     * The user_center sub-routes keep their middle segment after stripping, e.g.
     * "/user_center/my_member", so they stay distinct from ROUTER_USER_CENTER itself.
     */
    const val ROUTER_PLUS_MEMBER = "$ROUTER_BASE/user_center/my_member"

    const val ROUTER_MY_COUPON = "$ROUTER_BASE/user_center/my_coupon"

    const val ROUTER_MY_COURSE = "$ROUTER_BASE/user_center/my_course"

    const val ROUTER_MY_COLLECT = "$ROUTER_BASE/user_center/my_collect"

    const val ROUTER_MY_MISTAKES = "$ROUTER_BASE/user_center/my_mistakes"

    /**
     * Paired in RouterRegex.ORDER with a "/[0-9]*" suffix, giving the pattern "/course_pay/[0-9]*"
     * for matching.
     */
    const val ROUTER_ORDER = "$ROUTER_BASE/course_pay"

    //成功弹窗页
    const val ROUTER_BUY_SUCCESS = "$ROUTER_BASE/buy_success"

    const val ROUTER_QR_SCAN = "$ROUTER_BASE/qr_scan"

    const val ROUTER_OPEN_MINI_PROGRAM = "$ROUTER_BASE/open_mini_program"

    const val ROUTER_INFORMATION = "$ROUTER_BASE/information"

    const val ROUTER_COURSE_TOPIC = "$ROUTER_BASE/special_course"

    const val ROUTER_INSIST_STUDY_CENTER = "$ROUTER_BASE/Insist_study_center"

    const val ROUTER_SEARCH = "$ROUTER_BASE/search"

    const val ROUTER_INSIST_RANKING = "$ROUTER_BASE/Insist_study_rank"

    const val ROUTER_EXCHANGE = "$ROUTER_BASE/exchange_code"

    const val ROUTER_INVITE_FRIEND = "$ROUTER_BASE/invite_friend"

    //学情分析
    const val ROUTER_LEARNING_REPORT = "$ROUTER_BASE/learning_report"

    const val ROUTER_SCHOOL_GUIDE = "$ROUTER_BASE/school_guide"

    const val ROUTER_SCHOOL_COLLECT = "$ROUTER_BASE/school_collect"

    const val ROUTER_REMINDER_SETTING_PAGE = "$ROUTER_BASE/set_study_remind"

    const val ROUTER_REMINDER_SETTING_PLAN_PAGE = "$ROUTER_BASE/set_remind_plan_page"

    //ai app
    const val ROUTER_AI_QA = "$ROUTER_BASE/ai_qa_home"

    //单题拍照批改
    const val ROUTER_QUES_SUBJECTIVE_PHOTO = "$ROUTER_BASE/ques_subjective_photo"

    const val ROUTER_COURSE_DETAIL = "$ROUTER_BASE/course_detail"

    const val ROUTER_COURSE_TRY_SEE = "$ROUTER_BASE/course_try_see"

    const val ROUTER_COURSE_PLAN_PREVIEW = "$ROUTER_BASE/course_plan_preview"

    const val ROUTER_WEEK_ANALYSIS = "$ROUTER_BASE/week_analysis_report"

    const val ROUTER_EXPERIENCE_COURSE = "$ROUTER_BASE/receive_trial_course"

    const val ROUTER_AUTH_WECHAT_BIND_USER = "$ROUTER_BASE/auth_wechat_bind_user"

    //更多计划列表页
    const val ROUTER_MORE_PLAN_LIST = "$ROUTER_BASE/more_plan_list"

    //计划详情页
    const val ROUTER_PLAN_DETAIL = "$ROUTER_BASE/plan_detail"

    //预览视频
    const val ROUTER_PLAN_VIDEO_PLAYER = "$ROUTER_BASE/plan_video_player"

    const val ROUTER_GOODS_DETAILS = "$ROUTER_BASE/physical_sku_detail"
    const val ROUTER_GOODS_HOME = "$ROUTER_BASE/physical_sku_home"

    //天天任务
    const val ROUTER_BFJ_TASK_CENTER = "$ROUTER_BASE/bfj_task_center"

    //每日任务
    const val ROUTER_BFJ_TODAY_TASK = "$ROUTER_BASE/bfj_day_task"

    const val ROUTER_NEWBIE_GUIDE = "$ROUTER_BASE/new_user_handbook"

    const val ROUTER_NATIVE_LOGIN = "$ROUTER_BASE/native_login"

    const val ROUTER_STUDY_TODAY = "$ROUTER_BASE/study_task_center"

    const val ROUTER_TO_WECHAT_CUSTOMER = "$ROUTER_BASE/open_wx_customer_service"

    const val ROUTER_MINE_SUBSCRIBE_SERVICE = "$ROUTER_BASE/bind_wechat_service"

    /**
     * Mixed case and two segments; its real path becomes "/book/explanatoryVideo".
     */
    const val ROUTER_BOOK_EXPLANATORY_VIDEO = "$ROUTER_BASE/book/explanatoryVideo"

    const val ROUTER_ASPIRATION_TARGET = "$ROUTER_BASE/aspiration_target"

    const val ROUTER_CRM_KEY = "$ROUTER_BASE/crm_exchange_wechatUrl"

    const val ROUTER_MISSION_CENTER = "$ROUTER_BASE/mission_center"

    //学情分析-掌握情况
    const val ROUTER_LEARNING_SITUATION_ANALYSIS = "$ROUTER_BASE/ques_study_degree"

    //学情分析 - 知识点掌握情况详情
    const val ROUTER_QUES_KNOW_DEGREE_DETAIL = "$ROUTER_BASE/ques_know_degree_detail"

    const val ROUTER_QUES_SUBJECTIVE_AI_MARK_DETAIL = "$ROUTER_BASE/ques_subjective_ai_mark_detail"

    // AI 选校规划 - TM端跳报告
    const val ROUTER_AI_SELECT_SCHOOL_REPORT = "$ROUTER_BASE/ai_sc_analyze_report"

    //答案卡扫题
    const val ROUTER_SCAN_ANSWER_SHEET = "$ROUTER_BASE/exam_paper/answer_card"

    const val ROUTER_PDF_PREVIEW = "$ROUTER_BASE/pdf_preview"

    const val ROUTER_LIVE_PLAY = "$ROUTER_BASE/live_play"

    /**
     * RouterRegex.COURSE_LIVE_PLAY_2023 adds a numeric segment, as LIVE_PLAY does for
     * ROUTER_LIVE_PLAY, giving "/live_play_2023/[0-9]*".
     */
    const val ROUTER_COURSE_LIVE_PLAY = "$ROUTER_BASE/live_play_2023"

    const val ROUTER_LIVE_PAGE = "$ROUTER_BASE/live_page"

    /**
     * Named without the ROUTER_ prefix; RouterRegex.USER_SCHOOL uses it, and stripping turns it
     * into "/user/info/school".
     */
    const val UPDATE_USER_SCHOOL = "$ROUTER_BASE/user/info/school"

    const val ROUTER_INSIST_DAILY = "$ROUTER_BASE/course/gxt/task"

    const val ROUTER_LEARNING_WEEK_REPORT = "$ROUTER_BASE/learning_week_report"

    const val ROUTER_AI_EDU_ENTRANCE = "$ROUTER_BASE/ai_edu"

    /**
     * DAILY_PRACTICE and DAILY_WORD take a numeric segment pattern, while their _DETAIL routes are
     * tested against the bare path with no suffix.
     */
    const val ROUTER_DAILY_PRACTICE = "$ROUTER_BASE/daily_practice"

    const val ROUTER_DAILY_PRACTICE_DETAIL = "$ROUTER_BASE/daily_practice_detail"

    const val ROUTER_DAILY_WORD = "$ROUTER_BASE/daily_word"

    const val ROUTER_DAILY_WORD_DETAIL = "$ROUTER_BASE/daily_word_detail"

    //作答反馈
    const val ROUTER_QUES_FEEDBACK = "$ROUTER_BASE/ques_feedback"

    /**
     * Does not start with ROUTER_BASE, so getRealPath returns it unchanged as "/gk"; no
     * RouterRegex entry refers to it.
     */
    const val ROUTER_GK_BASE = "/gk"
}
