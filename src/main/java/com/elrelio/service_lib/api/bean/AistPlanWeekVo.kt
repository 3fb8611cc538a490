/*
 * Weekly plan statistics: overall exam, right and error counts, ratio and average time, plus three
 * separate per-subject lists; every property is nullable.
 */
package com.elrelio.service_lib.api.bean

data class AistPlanWeekVo(
    val errorCnt: Int?,
    val examCnt: Int?,
    val id: Int?,
    val logicList: List<AistWeekSubject>?,
    val mathList: List<AistWeekSubject>?,
    val rightCnt: Int?,
    val rightRatio: Int?,
    val timeAvg: Int?,
    val weekStart: String?,
    val writingList: List<AistWeekSubject>?
)
