/*
 * Holds one role record; every field except the selection flag is nullable, so callers must handle
 * any being absent.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only check is mutable; it defaults to false and can be flipped later.
 */
data class Role(
    val beginTime: Long?,
    val courseNum: Int?,
    val courseTimeFlag: Boolean?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val description: String?,
    val id: Int?,
    val name: String?,
    val remark: String?,
    val role: String?,
    val roleEnum: Int?,
    val roleType: Int?,
    val roleTypeName: String?,
    val showFlag: Int?,
    val showLive: Boolean?,
    val showLiveName: String?,
    val sortFlag: Int?,
    val updateTime: String?,
    val updater: String?,
    val userNum: Int?,
    val version: Int?,
    //是否选中
    var check: Boolean = false
)
