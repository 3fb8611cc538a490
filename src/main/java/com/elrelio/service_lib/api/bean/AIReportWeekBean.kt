/*
 * Holds one weekly report record; every property is nullable with a null default, so any subset of
 * arguments constructs it.
 */
package com.elrelio.service_lib.api.bean

data class AIReportWeekBean(
    val beginTime: Long? = null,
    val creater: String? = null,
    val id: Int? = null,
    val remark: String? = null,
    val updateTime: Any? = null,
    val updater: String? = null,
    val version: Int? = null,
    val weekStart: String? = null,
    val weekStartName: String? = null
)
