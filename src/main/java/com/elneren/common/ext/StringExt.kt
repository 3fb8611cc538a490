/*
 * Offers String helpers for parsing dates, checking formats with regular expressions, masking
 * phone numbers, falling back on defaults, highlighting keywords and measuring text size, plus an
 * Int-to-two-decimal formatter. Each function stands alone and keeps no shared state, so they can
 * be called in any order.
 */
package com.elneren.common.ext

import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * [String]转[Date]
 * @param format 源格式
 *
 * @return [Date]
 */
fun String.toDate(format: String = "EEE, dd MMM yyyy HH:mm:ss ZZZ"): Date? {
    // The US locale lets English day and month names in the default pattern parse whatever the
    // device language is. A string the pattern does not fit gives null instead of throwing.
    return try {
        val sdf = SimpleDateFormat(format, Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        sdf.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
        null
    }
}

fun String?.lineUpEnd(): String {
    if (this == null) return ""
    // Only one trailing newline is removed, so "a\n\n" becomes "a\n".
    if (this.endsWith("\n", true)) {
        return this.substring(0, this.length - 1)
    }
    return this
}

fun String?.isMatch(regex: String): Boolean {
    // Pattern.matches must match the whole string, not just part of it. Null or empty input gives
    // false before any regex runs.
    return !this.isNullOrEmpty() && Pattern.matches(regex, this)
}

fun String?.isURL(): Boolean {
    return this.isMatch("[a-zA-z]+://[^\\s]*")
}

fun String?.isEmail(): Boolean {
    return this.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
}

/**
 * Check if a string matches a very simple mobile phone pattern (eleven digits starting with 1)
 */
fun String?.isMobileSimple() = this?.isMatch("^[1]\\d{10}$") ?: false

fun String?.formatMobile(): String {
    // Characters 4 through 7 are replaced, so "13812345678" becomes "138****5678". A null receiver
    // gives "".
    return this?.replaceRange(3, 7, "****") ?: ""
}

infix fun String?.ifNullOrEmpty(defaultValue: () -> String): String {
    return if (this.isNullOrEmpty()) defaultValue() else this
}

fun String?.ifNullOrBlank(defaultValue: () -> String): String {
    return if (this.isNullOrBlank()) defaultValue() else this
}

/**
 * Helper for running scope function only when the value is not null
 */
inline fun <T> T?.ifNotNull(block: (T) -> Unit): Boolean {
    // The return value reports whether the block ran, so callers can branch on it.
    if (this != null) {
        block(this)
    }
    return this != null
}

inline fun String.ifNotEmpty(block: (String) -> Unit) {
    if (this.isNotEmpty()) {
        block(this)
    }
}

fun String.highLightKeyword(keyword: String, color: Int): SpannableStringBuilder {
    val spannableStringBuilder = SpannableStringBuilder(this)
    // An empty keyword would match at every position forever
    if (keyword.isEmpty()) return spannableStringBuilder
    var index = this.indexOf(keyword, 0, false)

    while (index >= 0) {
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(color),
            index,
            index + keyword.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The search restarts one character after the last hit, not after the whole match, so
        // overlapping hits each get a span. For example, "aa" in "aaa" colours 0..2 and 1..3.
        index = this.indexOf(keyword, index + 1, false)
    }

    return spannableStringBuilder
}

fun String.measureWidth(textsize: Float = 20f, sw: Float = 0f): Float {
    // A fresh Paint is built on each call, so the result depends only on the arguments and not on
    // any view's styling.
    val paint = Paint()
    paint.textSize = textsize
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = sw
    return paint.measureText(this)
}

fun String.measureHeight(textsize: Float = 20f): Int {
    val paint = Paint()
    paint.textSize = textsize
    val rect = Rect()
    // Gives the height of the glyphs actually drawn, so "ab" and "ag" can differ.
    paint.getTextBounds(this, 0, this.length, rect)
    return rect.height()
}

fun Int.decimalTwo(): String {
    val formater = DecimalFormat("0.00")
    // The Int is read as hundredths, so 1234 formats as "12.34" and 5 as "0.05".
    return formater.format(this / 100.0f)
}
