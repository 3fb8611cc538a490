/*
 * Background main-process task that starts Huawei HMS: analytics, automatic push initialization,
 * AGConnect network access and an asynchronous AAID request.
 */
package com.elrelio.logic.main

import android.app.Application

import com.huawei.agconnect.common.network.AccessNetworkManager
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.push.HmsMessaging
import com.elrelio.logic.sys.utils.printInfoLog

class HiAnalyticsTask : AsyncInitTask() {
    
    override fun onlyMainProcess() = true
    
    override fun init(application: Application) {
        HiAnalytics.getInstance(application)
        HmsMessaging.getInstance(application).isAutoInitEnabled = true
        AccessNetworkManager.getInstance().setAccessNetwork(true)
        // The listeners fire after init has returned, so a failure here is only logged and never
        // reaches the catch in AsyncRunner.
        HmsInstanceId.getInstance(application).getAAID()
                .addOnSuccessListener { aaIdResult -> printInfoLog("getAAID successfully aaid is  ", aaIdResult.id) }
                .addOnFailureListener { e -> printInfoLog("getAAID failed, catch exception:", e) }
    }
}
