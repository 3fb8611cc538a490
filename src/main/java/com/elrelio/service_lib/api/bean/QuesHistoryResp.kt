/*
 * Holds one page of history records together with its paging counters.
 */
package com.elrelio.service_lib.api.bean

data class QuesHistoryResp(
    val current: Int,
    val list: List<QuesHistory>,
    val size: Int,
    val total: Int
)
