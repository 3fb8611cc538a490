/*
 * Maps each route to a matcher: every entry keeps the full route string as path, derives realPath
 * by stripping "/mba" through RouterUtils.getRealPath, and may carry a pattern suffix in
 * regexParams. isMatch tests an incoming path against realPath plus that suffix through the shared
 * isMatch extension. url() turns realPath into a web address through RouterUtils.getUrlFromPath,
 * and routePath() hands back the unstripped string. The regexPath argument lets an entry match on
 * a different path than the one it routes to.
 */
package com.misalix.router

import com.elneren.common.ext.isMatch

/**
 *  this use for path match
 */
enum class RouterRegex(
    val path: String,
    regexPath: String = path,
    val regexParams: String = ""
) {
    /**
     * Entries with no regexParams are tested against their stripped path alone, here
     * "/web_browser", with nothing appended.
     */
    WEB_BROWSER(RouterPath.ROUTER_WEB_BROWSER),
    AUTHOR(RouterPath.ROUTER_AUTHOR),
    COURSE_DETAIL(RouterPath.ROUTER_COURSE_DETAIL, regexParams = "/[0-9]*/[0-9]*"),
    //章节指定 有课程 id参数，
    CHAPTER_UPDATE(RouterPath.ROUTER_COURSE_DETAIL, "/video_play", "/[0-9]*"),
    /**
     * A single "/[0-9]*" suffix, as on ORDER, DAILY_PRACTICE and the other numbered entries, lets
     * the path carry one trailing digit segment.
     */
    LIVE_PLAY(RouterPath.ROUTER_LIVE_PLAY, regexParams = "/[0-9]*"),
    ORDER(RouterPath.ROUTER_ORDER, regexParams = "/[0-9]*"),
    PLUS_MEMBER(RouterPath.ROUTER_PLUS_MEMBER),
    MY_COUPON(RouterPath.ROUTER_MY_COUPON),
    MY_COURSE(RouterPath.ROUTER_MY_COURSE),
    BUY_SUCCESS(RouterPath.ROUTER_BUY_SUCCESS),
    DAILY_PRACTICE(RouterPath.ROUTER_DAILY_PRACTICE, regexParams = "/[0-9]*"),
    DAILY_WORD(RouterPath.ROUTER_DAILY_WORD, regexParams = "/[0-9]*"),
    SCAN_ANSWER_SHEET(RouterPath.ROUTER_SCAN_ANSWER_SHEET),
    INVITE_FRIEND(RouterPath.ROUTER_INVITE_FRIEND),
    LEARNING_REPORT(RouterPath.ROUTER_LEARNING_REPORT),

    SCHOOL_GUIDE(RouterPath.ROUTER_SCHOOL_GUIDE),
    MY_COLLECT(RouterPath.ROUTER_MY_COLLECT),
    MY_MISTAKES(RouterPath.ROUTER_MY_MISTAKES),
    CORRECTING(RouterPath.ROUTER_CORRECTING),
    //考试
    EXAM(RouterPath.ROUTER_EXAM),

    //绑定界面
    BIND(RouterPath.ROUTER_BIND),

    //下载中心
    DOWNLOAD_MANAGER(RouterPath.ROUTER_DOWNLOAD_MANAGER),

    //消息中心
    MSG_CENTER(RouterPath.ROUTER_MSG_CENTER),

    //用户中心
    USER_CENTER(RouterPath.ROUTER_USER_CENTER),

    //管理地址
    ADDRESS_MANAGER(RouterPath.ROUTER_ADDRESS_MANAGER),

    //编辑地址
    ADDRESS_EDIT(RouterPath.ROUTER_ADDRESS_EDIT),

    //订单地址
    CHANGE_ORDER_ADDRESS(RouterPath.ROUTER_CHANGE_ORDER_ADDRESS),

    //账户管理
    ACCOUNT_MANAGER(RouterPath.ROUTER_ACCOUNT_MANAGER),

    //订单列表
    ORDER_LIST(RouterPath.ROUTER_ORDER_LIST),

    //订单详情
    ORDER_DETAIL(RouterPath.ROUTER_ORDER_DETAIL),

    //设置界面
    SETTING(RouterPath.ROUTER_SETTING),

    ABOUT(RouterPath.ROUTER_ABOUT),

    CUSTOMER_SERVICE(RouterPath.ROUTER_CUSTOMER_SERVICE),

    HELP(RouterPath.ROUTER_HELP),

    QUES_REPORT(RouterPath.ROUTER_QUES_REPORT),

    QUES_SEARCH(RouterPath.ROUTER_QUES_SEARCH),

    QUES_PIC_SEARCH(RouterPath.ROUTER_QUES_PIC_SEARCH),

    QUES_PIC_SEARCH_RESULT(RouterPath.ROUTER_QUES_PIC_SEARCH_RESULT),

    QUES_PRINT_TYPE(RouterPath.ROUTER_QUES_PRINT_TYPE),

    QUES_PRINT(RouterPath.ROUTER_QUES_PRINT),

    QUES_EXAM(RouterPath.ROUTER_QUES_EXAM),

    QUES_HISTORY(RouterPath.ROUTER_QUES_HISTORY),

    RECENT_HISTORY(RouterPath.ROUTER_RECENT_HISTORY),

    QR_SCAN(RouterPath.ROUTER_QR_SCAN),

    DAILY_PRACTICE_DETAIL(RouterPath.ROUTER_DAILY_PRACTICE_DETAIL),

    DAILY_WORD_DETAIL(RouterPath.ROUTER_DAILY_WORD_DETAIL),

    PDF_PREVIEW(RouterPath.ROUTER_PDF_PREVIEW),

    OPEN_MINI_PROGRAM(RouterPath.ROUTER_OPEN_MINI_PROGRAM),

    INFORMATION(RouterPath.ROUTER_INFORMATION),

    COURSE_TOPIC(RouterPath.ROUTER_COURSE_TOPIC, regexParams = "/[0-9]*"),

    INSIST_STUDY_CENTER(RouterPath.ROUTER_INSIST_STUDY_CENTER),

    SEARCH(RouterPath.ROUTER_SEARCH),

    INSIST_RANKING(RouterPath.ROUTER_INSIST_RANKING),

    EXCHANGE_CODE(RouterPath.ROUTER_EXCHANGE),

    HOME(RouterPath.ROUTER_HOME),

    QUES_FEEDBACK(RouterPath.ROUTER_QUES_FEEDBACK),

    INSIST_DAILY(RouterPath.ROUTER_INSIST_DAILY),

    USER_SCHOOL(RouterPath.UPDATE_USER_SCHOOL),

    NEW_COURSE_DETAILS(RouterPath.ROUTER_NEW_COURSE_DETAILS, regexParams = "/[0-9]*"),

    COURSE_PACKAGE(RouterPath.ROUTER_COURSE_PACKAGE),

    MSG_PUSH_SETTING(RouterPath.ROUTER_MSG_PUSH_SETTING),

    LEARNING_WEEK_REPORT(RouterPath.ROUTER_LEARNING_WEEK_REPORT),

    AI_EDU_ENTRANCE(RouterPath.ROUTER_AI_EDU_ENTRANCE),

    GOODS_DETAILS(RouterPath.ROUTER_GOODS_DETAILS),

    GOODS_HOME(RouterPath.ROUTER_GOODS_HOME),

    BFJ_TASK_CENTER(RouterPath.ROUTER_BFJ_TASK_CENTER),

    BFJ_TODAY_TASK(RouterPath.ROUTER_BFJ_TODAY_TASK),

    NEW_COURSE_PLAYER(RouterPath.ROUTER_NEW_COURSE_PLAYER),

    REMINDER_SETTING(RouterPath.ROUTER_REMINDER_SETTING_PAGE),

    ROUTER_REMINDER_SETTING_PLAN(RouterPath.ROUTER_REMINDER_SETTING_PLAN_PAGE),

    COURSE_LIVE_PLAY_2023(RouterPath.ROUTER_COURSE_LIVE_PLAY, regexParams = "/[0-9]*"),

    NEWBIE_GUIDE(RouterPath.ROUTER_NEWBIE_GUIDE),

    NATIVE_LOGIN(RouterPath.ROUTER_NATIVE_LOGIN),

    STUDY_TODAY(RouterPath.ROUTER_STUDY_TODAY),

    TO_WECHAT_CUSTOMER(RouterPath.ROUTER_TO_WECHAT_CUSTOMER),

    EXPERIENCE_COURSE(RouterPath.ROUTER_EXPERIENCE_COURSE),

    BIND_WECHAT_UNION_ID(RouterPath.ROUTER_AUTH_WECHAT_BIND_USER),

    MORE_PLAN_LIST(RouterPath.ROUTER_MORE_PLAN_LIST),

    PLAN_DETAIL(RouterPath.ROUTER_PLAN_DETAIL),

    WRITING_CORRECT(RouterPath.ROUTER_WRITING_CORRECT),

    COURSE_TRY_SEE(RouterPath.ROUTER_COURSE_TRY_SEE),

    SCHOOL_COLLECT(RouterPath.ROUTER_SCHOOL_COLLECT),

    SUBSCRIBE_SERVICE(RouterPath.ROUTER_MINE_SUBSCRIBE_SERVICE),

    BOOK_EXPLANATORY_VIDEO(RouterPath.ROUTER_BOOK_EXPLANATORY_VIDEO),

    CRM_KEY(RouterPath.ROUTER_CRM_KEY),

    MISSION_CENTER(RouterPath.ROUTER_MISSION_CENTER),

    ASPIRATION_TARGET(RouterPath.ROUTER_ASPIRATION_TARGET),

    PLAN_VIDEO_PLAYER(RouterPath.ROUTER_PLAN_VIDEO_PLAYER),

    INTERACT_CLASS(RouterPath.ROUTER_INTERACT_CLASS),

    COURSE_PLAN_PREVIEW(RouterPath.ROUTER_COURSE_PLAN_PREVIEW),

    /**
     * Stripping keeps the "/mlk" segment, so this pattern is
     * "/mlk/trainingcamp_course_detail/[0-9]*", distinct from the pattern for NEW_COURSE_DETAILS.
     */
    GLOBAL_COURSE_PURCHASE(RouterPath.ROUTER_GLOBAL_COURSE_PURCHASE, regexParams = "/[0-9]*"),

    GLOBAL_COURSE_PLAY(RouterPath.ROUTER_GLOBAL_COURSE_PLAYER),

    LEARNING_SITUATION_ANALYSIS(RouterPath.ROUTER_LEARNING_SITUATION_ANALYSIS),

    QUES_KNOW_DEGREE_DETAIL(RouterPath.ROUTER_QUES_KNOW_DEGREE_DETAIL),

    QUES_SUBJECTIVE_AI_MARK_DETAIL(RouterPath.ROUTER_QUES_SUBJECTIVE_AI_MARK_DETAIL),

    LIVE_PAGE(RouterPath.ROUTER_LIVE_PAGE),

    WEEK_ANALYSIS(RouterPath.ROUTER_WEEK_ANALYSIS),

    ROUTER_AI_QA(RouterPath.ROUTER_AI_QA),

    QUES_SUBJECTIVE_PHOTO(RouterPath.ROUTER_QUES_SUBJECTIVE_PHOTO),

    AI_SELECT_SCHOOL_REPORT(RouterPath.ROUTER_AI_SELECT_SCHOOL_REPORT),

    AI_CLASS_PLAN(RouterPath.ROUTE_AI_CLASS_PLAN),

    /**
     * Members after this semicolon are shared by all entries; new entries go above it.
     */
    ;

    /**
     * Computed once per entry at construction from regexPath, not path; for most entries the two
     * are equal, e.g. HOME gives "/home", but CHAPTER_UPDATE gives "/video_play".
     */
    val realPath: String = RouterUtils.getRealPath(regexPath)

    @JvmName("realPathOf")
    fun getRealPath(): String = realPath

    /**
     * Builds the pattern by plain string concatenation, so the realPath text becomes part of the
     * pattern. The parameter shadows the path property, and the call delegates to the imported
     * String?.isMatch (a whole-string match; null or empty gives false).
     */
    fun isMatch(path: String?): Boolean {
        return path.isMatch(realPath + regexParams)
    }

    /**
     * Returns the full, unstripped route including "/mba", e.g. "/mba/course_pay" for ORDER,
     * unlike isMatch and url(), which work on realPath.
     */
    fun routePath(): String = path

    /**
     * Uses realPath without regexParams, so numbered entries yield their base page address;
     * getUrlFromPath runs getRealPath again, which leaves these stripped paths unchanged.
     */
    fun url(): String = RouterUtils.getUrlFromPath(realPath)

    /**
     * The three predicates compare by entry identity, not by path string.
     */
    fun isWeb(): Boolean = this == WEB_BROWSER

    fun isMiniProgram(): Boolean = this == OPEN_MINI_PROGRAM

    fun toWeChatCustomer(): Boolean = this == TO_WECHAT_CUSTOMER

}
