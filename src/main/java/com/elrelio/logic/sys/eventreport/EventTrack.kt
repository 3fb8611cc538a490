/*
 * Sends custom analytics events to Umeng's MobclickAgent, stamping each event with the current
 * project title and turning null values into empty strings. The vararg overload copies its pairs
 * into a mutable map and hands it to the map overload, which does the stamping, logging and
 * sending. TimeEventTrack keeps a server-time start point and adds the elapsed time in whole
 * thousandths of a serverTime difference to its events.
 */
package com.elrelio.logic.sys.eventreport

import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.utils.serverTime
import com.umeng.analytics.MobclickAgent

/**
 * 自定义事件埋点
 */
object EventTrack {

    class TimeEventTrack(private val timeKey: String = "interval_time") {

        var time: Long = serverTime()
            private set


        //获取时间间隔
        val intervalTime: Long
            get() = serverTime() - time

        //重置时间
        fun reSetTime() {
            time = serverTime()
        }

        fun report(eventId: String, vararg params: Pair<String, Any?>) {
            val map = mapOf(*params).toMutableMap().apply {
                // Integer division truncates, so an interval of 2999 is sent as 2.
                put(timeKey, intervalTime / 1000)
            }
            EventTrack.report(eventId, map)
        }

    }

    fun userLogin(userId: String) {
        MobclickAgent.onProfileSignIn("userId", userId)
    }

    fun userLogout() {
        MobclickAgent.onProfileSignOff()
    }

    fun report(eventId: String, vararg params: Pair<String, Any?>) {
        report(eventId, mapOf(*params).toMutableMap())

    }

    fun report(eventId: String, params: MutableMap<String, Any?>) {
        val projectTitle = ProjectController.fetchProject()?.titleSimple
            ?: ProjectController.fetchProjects()?.firstOrNull()?.titleSimple ?: ""
        // Overwrites any caller value; falls back to the first listed project's title, then to an
        // empty string when neither exists.
        params["source_project"] = projectTitle
        // Only values of existing keys are replaced, so every value reaching MobclickAgent is
        // non-null.
        params.forEach { (key, value) ->
            if (value == null) {
                params[key] = ""
            }
        }

        logD("======================UM埋点:${eventId}======================")
        logD(params)

        MobclickAgent.onEventObject(Utils.app.applicationContext, eventId, params)
    }
}
