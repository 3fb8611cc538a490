/*
 * Top-level helpers that build Calendar values, read year, zero-based month and day from epoch
 * milliseconds, shift a timestamp by one month, and parse or format date text. Every call builds
 * its own Calendar in the default time zone, so no state is shared between calls. The TimeUtils
 * object at the end holds the date-string conversions the app calls (blankj's, default pattern
 * "yyyy-MM-dd HH:mm:ss"; units are milliseconds per unit, 1 = ms) and the countdown formats.
 */
package com.elneren.common.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.blankj.utilcode.util.TimeUtils as BlankjTimeUtils

/**
 * Omitted fields default to today, and the month is zero-based.
 */
fun createCalendar(
    year: Int = getCurrentYear(),
    month: Int = getCurrentMonth(),
    day: Int = getCurrentDay(),
    hour: Int = 0,
    minute: Int = 0,
    second: Int = 0
): Calendar {
    return Calendar.getInstance().apply {
        set(year, month, day, hour, minute, second)
    }
}

fun getCurrentCalendar(): Calendar {
    return Calendar.getInstance()
}

fun getCurrentTimeInMillis(): Long {
    return getCurrentCalendar().timeInMillis
}

/**
 * Forms that take the time as argument.
 */
@JvmName("timeInMillisToDayOf")
fun timeInMillisToDay(timeInMillis: Long?): Int = timeInMillis.timeInMillisToDay()

@JvmName("lastMonthTimeInMillisOf")
fun lastMonthTimeInMillis(timeInMillis: Long?): Long? = timeInMillis.lastMonthTimeInMillis()

@JvmName("nextMonthTimeInMillisOf")
fun nextMonthTimeInMillis(timeInMillis: Long?): Long? = timeInMillis.nextMonthTimeInMillis()

@JvmName("formatDateOf")
fun formatDate(timeInMillis: Long?, datePattern: String = "yyyy-MM-dd HH:mm:ss"): String = timeInMillis.formatDate(datePattern)

val currentTimeInMillis: Long
    @JvmName("currentTimeInMillis") get() = getCurrentTimeInMillis()

val currentYear: Int
    @JvmName("currentYear") get() = getCurrentYear()

val currentMonth: Int
    @JvmName("currentMonth") get() = getCurrentMonth()

val currentDay: Int
    @JvmName("currentDay") get() = getCurrentDay()

fun getCurrentYear(): Int {
    return getCurrentCalendar().get(Calendar.YEAR)
}

fun getCurrentMonth(): Int {
    return getCurrentCalendar().get(Calendar.MONTH)
}

fun getCurrentDay(): Int {
    return getCurrentCalendar().get(Calendar.DAY_OF_MONTH)
}

fun Long?.timeInMillisToMonth(): Int {
    return Calendar.getInstance().run {
        // A null receiver reads as 0, the epoch.
        timeInMillis = this@timeInMillisToMonth ?: 0
        get(Calendar.MONTH)
    }
}

fun Long?.timeInMillisToYear(): Int {
    return Calendar.getInstance().run {
        timeInMillis = this@timeInMillisToYear ?: 0
        get(Calendar.YEAR)
    }
}

fun Long?.timeInMillisToDay(): Int {
    return Calendar.getInstance().run {
        timeInMillis = this@timeInMillisToDay ?: 0
        get(Calendar.DAY_OF_MONTH)
    }
}

/**
 * Day 1 is set first so getActualMaximum measures the requested month; for example, month 1 of a
 * leap year gives 29.
 */
fun dayOfMonthEnd(year: Int, month: Int): Int {
    return Calendar.getInstance().run {
        set(year, month, 1)
        getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}

@SuppressLint("SimpleDateFormat")
fun String.toCalendar(pattern: String = "yyyy-MM-dd HH:mm:ss"):Calendar{
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return Calendar.getInstance().apply {
        // Text that does not match the pattern makes parse throw.
        time = format.parse(this@toCalendar)!!
    }
}

fun Long?.nextMonthTimeInMillis(): Long? {
    return this?.let {
        Calendar.getInstance().apply {
            timeInMillis = it
            // Calendar clamps the day when the next month is shorter, so the 31st rolls to that
            // month's last day.
            add(Calendar.MONTH, 1)
        }.timeInMillis
    }
}

fun Long?.lastMonthTimeInMillis(): Long? {
    return this?.let {
        Calendar.getInstance().apply {
            timeInMillis = it
            add(Calendar.MONTH, -1)
        }.timeInMillis
    }
}

fun Long?.formatDate(datePattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    return this?.let {
        SimpleDateFormat(datePattern).format(Date(it))
    }.orEmpty()
}

fun Int.getDay(): Long{
    // The Long literal widens the product, so 3 gives 259200000 without Int overflow.
    return this*86400000L;
}

object TimeUtils {

    fun getNowString(): String = BlankjTimeUtils.getNowString()

    fun getNowDate(): Date = BlankjTimeUtils.getNowDate()

    fun isToday(millis: Long): Boolean = BlankjTimeUtils.isToday(millis)

    fun millis2String(millis: Long): String = BlankjTimeUtils.millis2String(millis)

    fun millis2String(millis: Long, pattern: String): String = BlankjTimeUtils.millis2String(millis, pattern)

    /** Text that does not fit the pattern gives -1. */
    fun string2Millis(time: String?): Long = BlankjTimeUtils.string2Millis(time)

    fun string2Millis(time: String?, pattern: String): Long = BlankjTimeUtils.string2Millis(time, pattern)

    fun string2Date(time: String?): Date? = BlankjTimeUtils.string2Date(time)

    /** (millis1 - millis2) in the unit. */
    fun getTimeSpan(millis1: Long, millis2: Long, unit: Int): Long = BlankjTimeUtils.getTimeSpan(millis1, millis2, unit)

    /** (time1 - time2) in the unit, both parsed with the default pattern. */
    fun getTimeSpan(time1: String?, time2: String?, unit: Int): Long = BlankjTimeUtils.getTimeSpan(time1, time2, unit)

    /** (date - now) in the unit. */
    fun getTimeSpanByNow(date: Date, unit: Int): Long = BlankjTimeUtils.getTimeSpanByNow(date, unit)

    /** now + timeSpan units. */
    fun getMillisByNow(timeSpan: Long, unit: Int): Long = BlankjTimeUtils.getMillisByNow(timeSpan, unit)

    /** The time parsed with the pattern, plus timeSpan units. */
    fun getMillis(time: String, pattern: String, timeSpan: Long, unit: Int): Long =
        BlankjTimeUtils.getMillis(time, SimpleDateFormat(pattern, Locale.getDefault()), timeSpan, unit)

    /** 倒计时 mm:ss（分钟可超过 59），单位秒 */
    fun minutesTimeSpan(seconds: Long): String =
        String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)

    /** 倒计时 HH:mm:ss（小时可超过 23），单位秒 */
    fun hourTimeSpan(seconds: Long): String =
        String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /** 倒计时：满一天只显示天数（x天），否则 HH:mm:ss，单位秒 */
    fun friendlyTimeSpan1(seconds: Long): String =
        if (seconds >= 86400) "${seconds / 86400}天" else hourTimeSpan(seconds)

    /** 倒计时：满一天为 x天HH:mm:ss，否则 HH:mm:ss，单位秒 */
    fun friendlyTimeSpan2(seconds: Long): String =
        if (seconds >= 86400) "${seconds / 86400}天" + hourTimeSpan(seconds % 86400) else hourTimeSpan(seconds)
}
