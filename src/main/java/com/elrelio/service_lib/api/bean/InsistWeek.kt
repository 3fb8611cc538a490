/*
 * Immutable record of one week: its number, display name and flags for whether it is current and
 * finished.
 */
package com.elrelio.service_lib.api.bean

data class InsistWeek(
    val debugMsg: String,
    val isCurrentWeek: Boolean,
    val isFinishWeek: Boolean,
    val taskWeekId: Int,
    val tipMessage: String,
    val weekNum: Int,
    val weekNumName: String
)
