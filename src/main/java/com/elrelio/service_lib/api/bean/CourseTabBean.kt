/*
 * Holds one course tab record as a data class; every property is nullable and has no default, so
 * callers must pass each one, null included.
 */
package com.elrelio.service_lib.api.bean

data class CourseTabBean(
    val appShow: Boolean?,
    val beginTime: Long?,
    val courseType: Int?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val dictName: String?,
    val id: Int?,
    val majorFlag: Int?,
    val manageShow: Boolean?,
    val remark: String?,
    val sortFlag: Int?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?,
    val webShow: Boolean?
)
