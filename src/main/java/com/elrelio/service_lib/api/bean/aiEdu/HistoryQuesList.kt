/*
 * Holds one past question-paper record as an immutable value: every property is nullable with no
 * default, so callers must pass each one and readers must null-check each.
 */
package com.elrelio.service_lib.api.bean.aiEdu

/**
 * Several numbers sit beside String fields of similar name (examScore and examScoreName, timeLong
 * and timeLongName). knowStatisList is typed List<Any>, so its elements need casts before use.
 */
data class HistoryQuesList(
    val accuracy: String?,
    val beginTime: Long?,
    val correctCnt: Int?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val examCnt: Int?,
    val examScore: Int?,
    val examScoreName: String?,
    val id: Int?,
    val knowStatisList: List<Any>?,
    val name: String?,
    val paperCnt: Int?,
    val paperName: String?,
    val paperScore: Int?,
    val paperScoreName: String?,
    val remark: String?,
    val storeType: Int?,
    val subject: Int?,
    val subjectName: String?,
    val subjectiveCnt: Int?,
    val timeLong: Int?,
    val timeLongName: String?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?
)
