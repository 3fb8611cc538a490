/*
 * Holds one user's report record, with profile and audit fields, nested statistics and weekly
 * reports, and fields typed Any that take values of any type.
 */
package com.elrelio.service_lib.api.bean

data class InsistReport(
    val avatar: String,
    val createTime: Any,
    val creater: String,
    val gxtTime: Any,
    val gxtTimeSpan: Int,
    val id: Int,
    val lastRefreshTime: String,
    val nickname: String,
    val remark: String,
    val statisReport: StatisReport,
    val updateTime: Any,
    val updater: String,
    val userid: Int,
    val version: Int,
    val weekReport: WeekReport,
    val dxName: String,
)
