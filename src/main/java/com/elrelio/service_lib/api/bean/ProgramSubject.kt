/*
 * Describes one subject of a program with its schemes; all fields are nullable.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only schemeChangedId is var, so it can change after construction.
 */
data class ProgramSubject(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val dxRole: String?,
    val id: Int?,
    val remark: String?,
    var schemeChangedId: Int?,
    val schemeCompareImg: String?,
    val schemeList: List<Scheme>?,
    val subjectId: Int?,
    val subjectName: String?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?
)
