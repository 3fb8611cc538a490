/*
 * Immutable record of seventeen nullable fields without defaults; construction must pass every
 * argument, and reads need null checks.
 */
package com.elrelio.service_lib.api.bean

data class AIReportSubjectBean(
    val backColor: String?,
    val beginTime: Long?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val dictLabel: String?,
    val dictValue: Int?,
    val fontColor: String?,
    val id: Int?,
    val majorFlag: Int?,
    val name: String?,
    val remark: String?,
    val sortFlag: Int?,
    val subject: Int?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?
)
