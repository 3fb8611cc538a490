/*
 * Bundles a list of history entries with a count and a date string.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerHistoryWrap(
    val historyCnt: Int,
    val historyDateStr: String,
    val historyList: List<AiAnswerHistoryVo>
)
