/*
 * Turns numbers into display text for durations and timestamps, and does a few small integer
 * conversions. Most duration formatters take a count of seconds and split it into hours, minutes
 * and seconds by integer division and remainder. They pad each part to two digits, either through
 * explicit branches or through String.format with %02d. The timestamp helpers instead read the
 * receiver as epoch milliseconds and format it with SimpleDateFormat. A null receiver gives an
 * empty string, and only millisFormatMbaTime depends on another helper here (toTen).
 */
package com.elneren.common.ext

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 秒钟转换成格式文本
 *
 */
fun Long.second2Time(): String {
    // The range picks the layout: below 10 pads the single digit, below 60 prints seconds only,
    // below 3600 prints mm:ss, and anything larger prints hh:mm:ss. For example, 5 → "00:05", 125
    // → "02:05" and 3725 → "01:02:05".
    return when {
        this < 10 -> {
            "00:0$this"
        }
        this < 60L -> {
            "00:$this"
        }
        this < 3600L -> {
            val time = 60L
            val minute = this / time
            // The remainder after whole minutes is always 0..59, so the four branches below only
            // decide which of minute and second get a leading zero.
            val second = this - time * minute
            if (minute < 10) {
                if (second < 10) //第一种情况 分<10，秒<10
                    "0$minute:0$second"
                else //第二种情况 分<10，秒>10
                    "0$minute:$second"
            } else {
                if (second < 10) //第三种情况 分>10，秒<10
                    "$minute:0$second"
                else //第四种情况 分>10，秒>10
                    "$minute:$second"
            }
        }
        else -> {
            val time = 3600L
            val HOUR = this / time
            // Minutes left after removing whole hours. Hours are not capped, so 360000 seconds
            // gives "100:00:00".
            val minute = (this - time * HOUR) / 60
            val second = this - time * HOUR - 60 * minute

            if (HOUR<10){
                if (minute < 10) {
                    if (second < 10) //第五种情况 分<10，秒<10
                        "0$HOUR:0$minute:0$second"
                    else //第六种情况 分<10，秒>10
                        "0$HOUR:0$minute:$second"
                } else {
                    if (second < 10) //第七种情况 分>10，秒<10
                        "0$HOUR:$minute:0$second"
                    else //八种情况 分>10，秒>10
                        "0$HOUR:$minute:$second"
                }
            }else{
                if (minute < 10) {
                    if (second < 10) //第九种情况 分<10，秒<10
                        "$HOUR:0$minute:0$second"
                    else //第十种情况 分<10，秒>10
                        "$HOUR:0$minute:$second"
                } else {
                    if (second < 10) //第十一种情况 分>10，秒<10
                        "$HOUR:$minute:0$second"
                    else //第十二种情况 分>10，秒>10
                        "$HOUR:$minute:$second"
                }
            }

        }
    }
}


/**
 * 秒钟转换成分钟
 */
fun Long.sencond2Minute(): String {
    // This is the same split as the minute range of second2Time, but with ' and '' as separators
    // and no hour part, so minutes keep growing: 125 → "02'05''", 3725 → "62'05''".
    return when {
        this < 10 -> {
            "00'0$this''"
        }
        this < 60L -> {
            "00'$this''"
        }
        else -> {
            val time = 60L
            val minute = this / time
            val second = this - time * minute
            if (minute < 10) {
                if (second < 10) //第一种情况 分<10，秒<10
                    "0$minute'0$second''"
                else //第二种情况 分<10，秒>10
                    "0$minute'$second''"
            } else {
                if (second < 10) //第三种情况 分>10，秒<10
                    "$minute'0$second''"
                else //第四种情况 分>10，秒>10
                    "$minute'$second''"
            }
        }
    }
}

/**
 * UI展示的的时间(单位：秒)
 *
 */
fun Long?.second2FriendlyTime(): String {
    // Null or negative input returns an empty string, while zero passes through and gives "00:00".
    if (this == null || this < 0)
        return ""
    val mHour  = this.div(3600) //小时
    val mlMin = this.rem(3600) //除去小时后剩余的秒数
    val mMin = mlMin.div(60)
    val mSecond = mlMin.rem(60)  //转换后的时间差:秒(时分秒)

    // The hour field appears only when at least one full hour exists: 3725 → "01:02:05", 125 →
    // "02:05".
    return if (mHour > 0) "${"%02d".format(mHour)}:${"%02d".format(mMin)}:${"%02d".format(mSecond)}"
    else  "${"%02d".format(mMin)}:${"%02d".format(mSecond)}"
}

/**
 * 通过秒钟 构造中文时间
 */
fun Long?.second2friendlyTimeWithDay(): String {
    // Unlike second2FriendlyTime, zero is also rejected here, so 0 returns an empty string.
    if (this == null || this < 1)
        return ""
    val mDay  = this.div(86400) //天
    val mHourOfLess = this.rem(86400)
    val mHour = mHourOfLess.div(3600)
    val mlMin = mHourOfLess.rem(3600) //除去小时后剩余的秒数
    val mMin = mlMin.div(60)
    val mSecond = mlMin.rem(60)  //转换后的时间差:秒(时分秒)

    // When days are present, the hour field is formatted with a leading space, so 90061 → "01天
    // 01:01:01". Without days, it falls back to the same layouts as second2FriendlyTime.
    return if (mDay > 0) "${"%02d".format(mDay)}天${" %02d".format(mHour)}:${"%02d".format(mMin)}:${"%02d".format(mSecond)}"
    else {
        if (mHour > 0)  "${"%02d".format(mHour)}:${"%02d".format(mMin)}:${"%02d".format(mSecond)}"
        else "${"%02d".format(mMin)}:${"%02d".format(mSecond)}"
    }
}

/**
 * 毫秒数转换成小时分钟
 */
fun Long?.mill2HourMin(): String {
    return this?.let {
        // The receiver is epoch milliseconds, rendered in the device's default time zone by a new
        // formatter on each call.
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
        simpleDateFormat.format(Date(it))
    } ?: ""
}

/**
 * 毫秒转时间
 * @param format 时间格式
 * @return
 */
fun Long?.toTime(format: String): String {
    return this?.let {
        // The pattern comes from the caller, so an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        val simpleDateFormat = SimpleDateFormat(format, Locale.CHINA)
        simpleDateFormat.format(Date(it))
    } ?: ""
}

/**
 * 分钟转换成小时
 */
fun Long?.min2Hour(): String {
    return this?.let {
        // Zero short-circuits to "0" instead of "0.0". Because let is inline, this return exits
        // min2Hour itself.
        if (it == 0L)
            return "0"
        val format = DecimalFormat("0.0")
        // 未保留小数的舍弃规则，四舍五入
        format.roundingMode = RoundingMode.HALF_UP
        // Float division keeps the fraction, which is then rounded half-up to one decimal: 90 →
        // "1.5", 100 → 1.666… → "1.7".
        format.format(it / 60F)

    } ?: ""
}

/**
 * 秒数转分钟
 */
fun Long?.sec2Min() :String {
    return this?.let {
        val time = 60L
        val minute = it / time
        // This has no special cases for small values and no hour rollover: 5 → "00:05", 3725 →
        // "62:05".
        val second = it % time

        if (minute < 10) {
            if (second < 10) //第一种情况 分<10，秒<10
                "0$minute:0$second"
            else //第二种情况 分<10，秒>10
                "0$minute:$second"
        } else {
            if (second < 10) //第三种情况 分>10，秒<10
                "$minute:0$second"
            else //第四种情况 分>10，秒>10
                "$minute:$second"
        }

    } ?: ""
}

/**
 * 不足两位时补0
 */

fun Long.toTen(): String {
    // Pads a single digit with one zero: 7 → "07", 12 → "12".
    return if(this < 10) "0$this" else "$this"
}

fun Long.millisFormatMbaTime(isPlaceholder:Boolean = false): String {
    // Zero and negative values both give "00:00".
    if(this<= 0) return "00:00"
    // With units of 3600, 60 and 1, the receiver is split as a count of seconds.
    val listTimeUnit = intArrayOf(3600, 60, 1)
    var resultTime = 0L
    when {
        this>=listTimeUnit[0] -> {
            val hour = this/listTimeUnit[0] // 获取小时
            // resultTime stays 0 when fewer than 60 seconds remain after removing whole hours.
            if (this-listTimeUnit[0]*hour >=listTimeUnit[1]){
                resultTime = (this-listTimeUnit[0]*hour)/listTimeUnit[1] // 获取分钟
            }
            val second = this-(listTimeUnit[0]*hour+listTimeUnit[1]*resultTime) // 获取秒钟
            // For example, 3725 → "01:02:05". Hours above 99 print in full through toTen.
            return "${hour.toTen()}:${resultTime.toTen()}:${second.toTen()}"
        }
        this>=listTimeUnit[1] -> {
            resultTime = this/listTimeUnit[1] // 获取分钟
            // isPlaceholder adds a "00:" hour field so the width matches the hour case: 125 →
            // "00:02:05" with it, "02:05" without.
            return if(isPlaceholder)"00:${resultTime.toTen()}:${(this-resultTime*listTimeUnit[1]).toTen()}" else "${resultTime.toTen()}:${(this-resultTime*listTimeUnit[1]).toTen()}"

        }
        else -> {
            // 获取秒钟
            return if(isPlaceholder) "00:00:${this.toTen()}" else "00:${this.toTen()}"

        }
    }
}

fun Int.formatPrice(): Int {
    // Integer division drops the remainder: 199 → 1, -199 → -1.
    return this / 100
}

/**
 * Converts a 1-based position to a 0-based index, and indexToHuman reverses it.
 */
fun Int.humanToIndex() = this - 1

fun Int.indexToHuman() = this + 1

/**
 * Only exactly 1 is true; 0, 2 and negative values are all false.
 */
fun Int.toBoolean() = this == 1

/**
 * Keeps the low 8 bits, so a signed byte widened to Int maps into 0..255: -1 → 255, -128 → 128.
 */
fun Int.unsign() = this and 0xFF
