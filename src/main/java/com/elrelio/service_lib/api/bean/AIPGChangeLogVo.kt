/*
 * Immutable record: two required integers, four nullable strings, with value-based equality.
 */
package com.elrelio.service_lib.api.bean

data class AIPGChangeLogVo(
    val aipgGetway: String?,
    val changeCnt: Int,
    val getwayName: String?,
    val lastStatsTime: String?,
    val majorFlag: Int,
    val statsDateName: String?
)
