/*
 * Catches URLs matching the INSIST_STUDY_CENTER or INSIST_RANKING patterns and hands them to
 * MainActivity over EventBus instead of routing them. intercept returns null to consume a matched
 * URL. Any other URL, including null or blank, comes back unchanged so routing goes on.
 */
package com.elrelio.logic.sys.router

import com.elneren.common.Utils
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.util.ActivityUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.common.ui.MainActivity
import com.misalix.router.RouteInterceptor
import com.misalix.router.RouterRegex
import org.simple.eventbus.EventBus

class AppointRouteInterceptor : RouteInterceptor {
    override fun intercept(url: String?): String? {
        if (url.isNullOrBlank()) return url
        when (MbaRouter.decodeRouter(url)) {
            RouterRegex.INSIST_STUDY_CENTER -> {
                postEventBus(url)
                return null
            }

            RouterRegex.INSIST_RANKING -> {
                postEventBus(url)
                return null
            }

            else -> return url
        }
    }

    /**
     * Runs on the UI thread, where both the MainActivity lookup and the post happen. Both routes
     * send the same event code 86 carrying the full URL.
     */
    private fun postEventBus(url: String) {
        Utils.getApp().runOnUiThread {
            val mainActivity = ActivityUtils.findActivity(MainActivity::class.java)
            // Post sticky when the main screen is not running yet so it receives the event later
            if (mainActivity != null) {
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_APPOINT_PAGE, url))
            } else {
                EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_APPOINT_PAGE, url))
            }
        }
    }
}
