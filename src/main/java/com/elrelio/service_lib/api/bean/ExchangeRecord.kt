/*
 * One page of ExchangeRecordX entries, with total, size and current counters.
 */
package com.elrelio.service_lib.api.bean

data class ExchangeRecord(
    val list: List<ExchangeRecordX>,
    val total: Int,
    val size: Int,
    val current: Int
)
