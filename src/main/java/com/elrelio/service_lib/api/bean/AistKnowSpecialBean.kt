/*
 * Holds one knowledge-topic study record as a plain immutable value, carrying counts, study-degree
 * and time figures, and a list of QuesCourseVideo entries.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable with no default, so each must be passed explicitly and readers must
 * null-check any field; equals, hashCode and copy compare across all thirty constructor
 * properties.
 */
data class AistKnowSpecialBean(
        val errorCntLast: Int?,
        val examCnt: Int?,
        val examCntLast: Int?,
        val examYearCnt: Int?,
        val examYearTab: String?,
        val finishStatus: Int?,
        val id: Int?,
        val knowAdvice: String?,
        val knowSpecialId: Int?,
        val knowSpecialName: String?,
        val lastHistoryId: Int?,
        val lastTimeAvg: Int?,
        val quesCourseList: List<QuesCourseVideo>?,
        val remark: String?,
        val rightCntLast: Int?,
        val studyDegree: Int?,
        val studyDegreeAim: Int?,
        val studyDegreeAimName: String?,
        val studyDegreeChange: Int?,
        val studyDegreeChangeName: String?,
        val studyDegreeName: String?,
        val subjectId: Int?,
        val timeAim: Int?,
        val timeChange: Int?,
        val timeCur: Int?,
        val timeCurName: String?,
        val updateTime: String?,
        val updater: String?,
        val userid: Int?,
        val version: Int?
)
