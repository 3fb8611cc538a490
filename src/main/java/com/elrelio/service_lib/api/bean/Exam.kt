/*
 * Describes one exam record as an immutable value in which every property is nullable, so each
 * reader must handle null, even for ids and scores.
 */
package com.elrelio.service_lib.api.bean

/**
 * Equality, hashing and copy cover all these fields.
 */
data class Exam(
    val examDictId: Int?,
    val examStatus: Int?,
    val examYear: Int?,
    val historyId: Int?,
    val id: Int?,
    val isDel: Int?,
    val paperId: Int?,
    val remark: String?,
    val routerUrl: String?,
    val scoreExam: Int?,
    val scoreExamName: String?,
    val scoreTotal: Int?,
    val scoreTotalName: String?,
    val subjectId: Int?,
    val subjectName: String?,
    val timeSuggest: Int?,
    val timeSuggestName: String?,
    val tipMessage: String?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val uuid: String?,
    val version: Int?,
    val year: String?
)
