/*
 * Holds a preference record with a role list; every field is nullable and both time fields are
 * untyped.
 */
package com.elrelio.service_lib.api.bean

data class NewBiePreferenceBean(
    val beginTime: Long?,
    val createTime: Any?,
    val createTimeName: String?,
    val creater: String?,
    val id: Int?,
    val remark: String?,
    val roleList: List<Role>?,
    val typeName: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
)
