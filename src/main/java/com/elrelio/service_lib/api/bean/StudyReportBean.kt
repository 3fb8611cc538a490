/*
 * Read-only holder of profile fields plus nested statistics and week reports; all properties are
 * nullable, and createTime and updateTime are typed Any? so they accept values of any type.
 */
package com.elrelio.service_lib.api.bean

data class StudyReportBean(
    val avatar: String?,
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val dxName: String?,
    val dxRole: String?,
    val dxShowName: String?,
    val id: Int?,
    val joinTime: String?,
    val joinTimeSpan: Int?,
    val lastRefreshTime: String?,
    val nickname: String?,
    val remark: String?,
    val statisReport: StudyStatisReport?,
    val updateTime: Any?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val weekReport: StudyWeekReport?,
)
