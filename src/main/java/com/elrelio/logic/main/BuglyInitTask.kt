/*
 * Sets up Bugly crash reporting as a background startup task, but only in non-debug builds. A user
 * strategy adds a crash callback that attaches the current user id and the X5 WebView crash
 * message as extras. It also logs the error message and stack and returns a fixed byte payload.
 * After the SDK is initialized, the channel, user id and device model are set on the reports.
 */
package com.elrelio.logic.main

import android.app.Application

import com.elneren.common.channel.ChannelUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.DeviceIdUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.WebView

import java.util.LinkedHashMap

class BuglyInitTask : AsyncInitTask() {
    
    override fun init(application: Application) {
        // Crash reporting is only set up for release builds
        if (!MbaBuildConfig.debug()) {
            val strategy = CrashReport.UserStrategy(application.applicationContext).apply {
                setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                    override fun onCrashHandleStart(p0: Int, p1: String?, p2: String?, p3: String?): MutableMap<String, String> {
                        return LinkedHashMap<String, String>().apply {
                            // Read when the crash happens, so this reflects whoever is logged in
                            // then, unlike the user id set once during init below.
                            put("userId", UserController.userId().toString())
                            val crashExtraMessage = WebView.getCrashExtraMessage(application)
                            put("x5CrashInfo", crashExtraMessage)
                        }
                    }
                    
                    override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): ByteArray? {
                        return try {
                            printErrorLog("BuglyCrash-> errorMsg:$errorMessage errorStack:$errorStack")
                            
                            "Extra data.".toByteArray(charset("UTF-8"))
                        } catch (e: Exception) {
                            printErrorLog(e, "BuglyCrash->")
                            // If building the payload throws, the crash is still reported, just
                            // without extra data.
                            null
                        }
                    }
                    
                })
            }
            
            // This branch runs only when debug() is false, so the SDK's debug flag passed here is
            // always false.
            CrashReport.initCrashReport(application, MbaBuildConfig.buglyAppId(), MbaBuildConfig.debug(), strategy)
            CrashReport.setAppChannel(application.applicationContext, ChannelUtils.channelName(application.applicationContext))
            CrashReport.setUserId(UserController.userId().toString())
            CrashReport.setDeviceModel(application, DeviceIdUtils.model)
        }
    }
    
}
