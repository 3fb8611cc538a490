/*
 * Every field is nullable, and createTime and updateTime are typed Any?, so callers must check
 * their runtime type before use.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class AboutPageBean(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val intro: String?,
    val introVersion: String?,
    val logicUrl: String?,
    val mathUrl: String?,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
)
