/*
 * Holds one week's schedule entry with every field nullable, so callers must check each value for
 * null before use.
 */
package com.elrelio.service_lib.api.bean

/**
 * createTime and updateTime are typed Any?, so their runtime type must be checked before use.
 */
data class WeekScheduleBean(
        val beginTime: Long?,
        val createTime: Any?,
        val creater: String?,
        val curWeek: Boolean?,
        val dxRole: String?,
        val id: Int?,
        val remark: String?,
        val updateTime: Any?,
        val updater: String?,
        val version: Int?,
        val weekEnd: String?,
        val weekIndex: Int?,
        val weekIndexName: String?,
        val weekStart: String?
)
