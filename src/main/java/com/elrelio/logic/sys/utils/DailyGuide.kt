/*
 * Tracks once-per-day guides by storing each constant's last shown time under its name in a
 * dedicated preference file.
 */
package com.elrelio.logic.sys.utils

import com.elneren.common.util.SPUtils
import java.util.Date

/**
 * 引导类枚举，每天显示一次
 */
@Suppress("EnumEntryName")
enum class DailyGuide {
    /**
     * 直播tab页面弹窗提醒
     */
    TabLivePopup;

    private fun sp(): SPUtils = SPUtils.getInstance(DailyGuide::class.java.name)

    private var shown = false

    private var shownTs = 0L

    fun isShown(): Boolean {
        if (shown && isSameDay(shownTs, System.currentTimeMillis())) return true
        val ts = sp().getLong(this.name, 0)
        if (ts == 0L) return false
        val d = Date(ts)
        val today = Date()
        // Counts as shown only when the stored date has the same year, month and day as now; a
        // true result stays cached in memory for the rest of that day.
        shown = d.year == today.year && d.month == today.month && d.date == today.date
        shownTs = ts
        return shown
    }

    fun setShown() {
        shown = true
        shownTs = System.currentTimeMillis()
        sp().put(this.name, shownTs)
    }

}
