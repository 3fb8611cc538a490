/*
 * Keeps the application context that LoginReceiver.send depends on, and sets up RetrofitUrlManager
 * with two named domains for switching base URLs. init must run first, before any login broadcast
 * is sent.
 */
package com.elrelio.service_lib

import android.annotation.SuppressLint
import android.content.Context
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * desc    : This utility class MBAService
 */
object MBAService {
    @SuppressLint("StaticFieldLeak")
    var appContext: Context? = null
    fun init(context: Context) {
        appContext = context
        // Each domain name is registered with its base URL before advanced mode is started for
        // each URL in turn.
        RetrofitUrlManager.getInstance().setDebug(false)
        RetrofitUrlManager.getInstance().putDomain(YOUZAN_DOMAIN_NAME, YOUZAN_BASE_URL)
        RetrofitUrlManager.getInstance().putDomain(COMMON_DOMAIN_NAME, COMMON_BASE_URL)
        RetrofitUrlManager.getInstance().startAdvancedModel(YOUZAN_BASE_URL)
        RetrofitUrlManager.getInstance().startAdvancedModel(COMMON_BASE_URL)
    }

    /**
     * These codes become Message.what in LoginReceiver, and WHAT_LOGOUT is also its fallback code.
     */
    const val WHAT_LOGOUT = 401
    const val WHAT_NO_PHONE = 602
    const val ACTION_LOGIN_RECEIVER = "com.elrelio.service_libaction.login"

    const val YOUZAN_DOMAIN_NAME = "youzan"
    const val YOUZAN_BASE_URL = "https://open.youzan.com/api/oauthentry/"


    /**
     * 其他普通接口
     */
    const val DOMAIN_NAME_PARAM = "Domain-Name:" //动态分发的Domain-Name
    /**
     * This is paired with COMMON_BASE_URL in init.
     */
    const val COMMON_DOMAIN_NAME = "common"
    const val COMMON_BASE_URL = "http://api.service.example/"
}
