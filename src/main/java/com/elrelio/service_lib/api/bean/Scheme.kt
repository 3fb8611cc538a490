/*
 * Holds one scheme record in which every property is nullable, so callers must handle absent
 * values.
 */
package com.elrelio.service_lib.api.bean

data class Scheme(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    var curSelect: Boolean?,
    val dxRole: String?,
    val id: Int?,
    val remark: String?,
    val scheme: String?,
    val schemeId: Int?,
    val schemeIntro: String?,
    val schemeName: String?,
    val sortFlag: Int?,
    val subjectId: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?
)
