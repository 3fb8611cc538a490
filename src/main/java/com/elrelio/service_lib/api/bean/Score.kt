/*
 * Immutable record of a subject's score data and its predictList, with every field nullable.
 */
package com.elrelio.service_lib.api.bean

/**
 * Being a data class, it compares by value; createTime and updateTime are Any?, so readers must
 * check their type before use.
 */
data class Score(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val predictList: List<Predict>?,
    val remark: String?,
    val scoreCountry: Int?,
    val scoreSchool: Int?,
    val subjectId: Int?,
    val subjectName: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val scoreTotal: Int?,
    val aimScore: Int?
)
