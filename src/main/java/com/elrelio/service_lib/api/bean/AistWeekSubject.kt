/*
 * Holds one week's per-topic study figures for a subject; every field is nullable, so partially
 * filled data still builds an instance.
 */
package com.elrelio.service_lib.api.bean

/**
 * showSubjectName is the only var and defaults to false, so callers set it after construction; it
 * still counts in equals and hashCode.
 */
data class AistWeekSubject(
    val errorCnt: Int?,
    val examCnt: Int?,
    val examYearCnt: Int?,
    val examYearFreq: String?,
    val examYearNum: Int?,
    val id: Int?,
    val knowSpecialId: Int?,
    val knowSpecialName: String?,
    val remark: String?,
    val rightCnt: Int?,
    val rightRatio: Int?,
    val scoreEsti: Int?,
    val studyDegree: Int?,
    val knowSpecialFlag: Int?,
    val studyDegreeName: String?,
    val studyDegreeEval: String?,
    val subjectId: Int?,
    val timeAvg: Int?,
    val weekStart: String?,
    var showSubjectName: Boolean = false//是否展示学科名称
)
