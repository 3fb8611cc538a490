/*
 * Immutable holder for one subject's plan totals and summary; only subjectId is non-nullable.
 */
package com.elrelio.service_lib.api.bean

data class AIStagePlansSubject(
    val knowSpecialCntTotal: Int?,
    val quesCntTotal: Int?,
    val scoreReachName: String?,
    val courseTimeLongTotalName: String?,
    val summaryAi: String?,
    val subjectId: Int
)
