/*
 * Holds one task week; every field is nullable and has no default.
 */
package com.elrelio.service_lib.api.bean

data class BFJTaskWeekBean(
    val beginTime: Long?,
    val isCurrentWeek: Boolean?,
    val isFinishWeek: Boolean?,
    val taskWeekId: Int?,
    val weekNum: Int?,
    val weekNumName: String?
)
