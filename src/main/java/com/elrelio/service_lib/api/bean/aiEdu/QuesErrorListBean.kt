/*
 * Immutable entry of QuesErrorBean's list; all nineteen properties are nullable, and ques and
 * updateTime are typed Any?, so callers must check their runtime type before use.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class QuesErrorListBean(
    val beginTime: Long?,
    val content: String?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val historyId: Int?,
    val id: Long?,
    val paperName: String?,
    val parentId: Int?,
    val ques: Any?,
    val quesId: Int?,
    val remark: String?,
    val subject: Int?,
    val subjectName: String?,
    val timeLong: Int?,
    val updateTime: Any?,
    val updater: String?,
    val userSign: String?,
    val version: Int?
)
