/*
 * Formats timestamps as chat-style time labels and answers calendar questions against an estimated
 * server clock. serverTime derives that clock from an offset stored under server_time_diff. The
 * getServerTime* helpers, formatServerTime and the one-argument isSameDay all read it, so they
 * reflect whatever offset was saved last. Every Calendar here uses the device's default time zone.
 */
package com.elrelio.logic.sys.utils

import com.elneren.common.ext.mill2HourMin
import com.elneren.common.ext.toTime
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.timeInMillisToDay
import com.elneren.common.util.timeInMillisToMonth
import com.elneren.common.util.timeInMillisToYear

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Picks the coarsest label that still identifies the day. Today gets the time only, the previous
 * day gets a yesterday prefix, and a day in the same week gets a weekday name. Anything else gets
 * month and day, and the year is added only when it differs from the current year.
 */
fun getNewChatTime(timesamp: Long): String {
    var result = ""
    val weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    val today = Calendar.getInstance()
    val otherDay = Calendar.getInstance()
    otherDay.timeInMillis = timesamp
    val hour = otherDay[Calendar.HOUR_OF_DAY]
    var timeFrame = ""
    // The hour bucket becomes a period-of-day label inside both date patterns; hour 12 alone has
    // its own label, so 12:30 and 13:00 are labelled differently.
    timeFrame = when {
        hour in 0..5 -> "凌晨"
        hour in 6..11 -> "早上"
        hour == 12 -> "中午"
        hour in 13..17 -> "下午"
        hour >= 18 -> "晚上"
        else -> ""
    }
    val sdf = "M月d日 ${timeFrame}HH:mm"
    val sdf2 = "yyyy年M月d日 ${timeFrame}HH:mm"
    //在同一年
    if (today[Calendar.YEAR] == otherDay[Calendar.YEAR]) {
        //在同一月
        if (today[Calendar.MONTH] == otherDay[Calendar.MONTH]) {
            // This is a plain day-of-month difference; a future timestamp gives a negative value
            // and falls to the month/day pattern.
            val dayDiff = today[Calendar.DATE] - otherDay[Calendar.DATE]
            when (dayDiff) {
                0 -> result = timesamp.mill2HourMin()
                1 -> result = "昨天 ${timesamp.mill2HourMin()} "
                2, 3, 4, 5, 6 ->
                    //在同一周
                    if (today[Calendar.WEEK_OF_MONTH] == otherDay[Calendar.WEEK_OF_MONTH]) {
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes
                        // weekDays; Monday, value 2, picks weekDays[1].
                        if (otherDay[Calendar.DAY_OF_WEEK] != 1) {//判断当前是不是星期日
                            result = weekDays[otherDay[Calendar.DAY_OF_WEEK] - 1] + timesamp.mill2HourMin()
                        } else {
                            result = timesamp.toTime(sdf)
                        }
                    } else {
                        result = timesamp.toTime(sdf)
                    }
                else -> result = timesamp.toTime(sdf)
            }
        } else {
            result = timesamp.toTime(sdf)
        }
    } else {
        result = timesamp.toTime(sdf2)
    }
    return result
}

fun getServerTimeDay(): Int {
    val sdf = Calendar.getInstance()
    sdf.timeInMillis = serverTime()
    return sdf[Calendar.DAY_OF_MONTH]
}

fun getServerTimeYear(): Int {
    val sdf = Calendar.getInstance()
    sdf.timeInMillis = serverTime()
    return sdf[Calendar.YEAR]
}

fun getServerTimeMonth(): Int {
    val sdf = Calendar.getInstance()
    sdf.timeInMillis = serverTime()
    // Calendar.MONTH is zero-based, so January returns 0.
    return sdf[Calendar.MONTH]
}

fun serverTime(): Long {
    return TimeUtils.getMillisByNow(
        SPUtils.getInstance()
            .getLong("server_time_diff"), 1
    )
}

/**
 * 获取服务器当前时间，格式：yyyy-MM-dd HH:mm:ss
 */
fun formatServerTime(): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(Date(serverTime()))
}

/**
 * 和指定时间进行比较，是否是同一天
 */
fun isSameDay(dateStr: String, timeSpan: Long): Boolean {
    // Throws ParseException when dateStr doesn't match the pattern. Formatting and reparsing the
    // shifted time drops milliseconds; e.g. 23:00:00 plus 3,600,000 ms becomes 00:00:00 of the
    // next day, giving false.
    return with(SimpleDateFormat("yyyy-MM-dd HH:mm:ss")) {
        val date = parse(dateStr)

        val date1 = parse(format(Date(date.time + timeSpan)))
        val dateCal = Calendar.getInstance()
        val date1Cal = Calendar.getInstance()
        dateCal.time = date
        date1Cal.time = date1
        dateCal.get(Calendar.YEAR) == date1Cal.get(Calendar.YEAR) &&
                dateCal.get(Calendar.DAY_OF_YEAR) == date1Cal.get(Calendar.DAY_OF_YEAR)

    }
}

/**
 * 和今天进行比较，是否是同一天
 */
fun isSameDay(dateStr: String): Boolean {
    return with(SimpleDateFormat("yyyy-MM-dd HH:mm:ss")) {
        val date = parse(dateStr)

        val date1 = Date(serverTime())
        val dateCal = Calendar.getInstance()
        val date1Cal = Calendar.getInstance()
        dateCal.time = date
        date1Cal.time = date1
        dateCal.get(Calendar.YEAR) == date1Cal.get(Calendar.YEAR) &&
                dateCal.get(Calendar.DAY_OF_YEAR) == date1Cal.get(Calendar.DAY_OF_YEAR)

    }
}

/**
 * 比较两个时间是否是同一天
 */
fun isSameDay(time1: Long, time2: Long): Boolean {
    return time1.timeInMillisToYear() == time2.timeInMillisToYear() && time1.timeInMillisToMonth() == time2.timeInMillisToMonth() && time1.timeInMillisToDay() == time2.timeInMillisToDay()
}

/**
 * 比较两个时间是否是同一天（扩展形式）
 */
@JvmName("isSameDayOf")
fun Long.isSameDay(time: Long): Boolean = com.elrelio.logic.sys.utils.isSameDay(this, time)

@JvmName("newChatTimeOf")
fun Long.getNewChatTime(): String = com.elrelio.logic.sys.utils.getNewChatTime(this)
