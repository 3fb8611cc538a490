/*
 * Top-level helpers that build Calendar values, read year, zero-based month and day from epoch
 * milliseconds, shift a timestamp by one month, and parse or format date text. Every call builds
 * its own Calendar in the default time zone, so no state is shared between calls.
 */
package com.elneren.common.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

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
