/*
 * Calendar field shortcuts; month is raised to the range 1–12 because Calendar.MONTH counts from
 * 0.
 */
package com.elneren.common.util

import java.util.Calendar

val Calendar.year: Int
    get() {
        return get(Calendar.YEAR)
    }

val Calendar.month: Int
    get() {
        return get(Calendar.MONTH) + 1
    }

val Calendar.day: Int
    get() {
        return get(Calendar.DATE)
    }
