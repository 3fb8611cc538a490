/*
 * Holds one program record and its list of subjects; every field is nullable, so absent values
 * stay null.
 */
package com.elrelio.service_lib.api.bean

data class ProgramBean(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val remark: String?,
    val subjectList: List<ProgramSubject>?,
    val updateTime: Any?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val waringMsg: String?
)
