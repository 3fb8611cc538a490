/*
 * Reports login page views and login outcomes through EventTrack; both outcome methods send the
 * same login_result event and turn the numeric login way into a label through fetchLoginMethod, so
 * success and failure rows share identical keys.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack

/**统计用户使用各种登录的情况*/
object MBA_Login  {
    //登录页展示事件
    fun reportOneKeyLoginDisplay(sourceName: String){
        EventTrack.report("login_page_display", "page_name" to "一键登录页", "source_login" to sourceName)
    }
    fun reportPhoneLoginDisplay(sourceName: String){
        EventTrack.report("login_page_display", "page_name" to "验证码登录页", "source_login" to sourceName)
    }

    //登录结果
    //type 2=手机验证码登录 ；3=微信登录 ；4=QQ登录；6=一键登录
    fun reportLoginSuccess(loginWay: Int, isRegistered: Boolean) {
        EventTrack.report("login_result",
            "login_method" to fetchLoginMethod(loginWay),
            "is_registered" to (if (isRegistered) "是" else "否"),
            "is_success" to "是",
            "fail_reason" to ""
        )
    }

    /**
     * A failure always reports the user as not registered and passes the reason through unchanged.
     */
    fun reportLoginFailure(loginWay: Int, reason: String) {
        EventTrack.report("login_result",
            "login_method" to fetchLoginMethod(loginWay),
            "is_registered" to "否",
            "is_success" to "否",
            "fail_reason" to reason
        )
    }

    /**
     * Codes 2, 3, 4 and 6 map to labels; any other code, such as 5, yields an empty method string.
     */
    private fun fetchLoginMethod(loginWay: Int): String {
        return when (loginWay) {
            6 -> "一键登录"
            2 -> "验证码登录"
            3 -> "微信登录"
            4 -> "QQ登录"
            else -> ""
        }
    }
}
