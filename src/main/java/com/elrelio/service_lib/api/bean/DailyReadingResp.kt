/*
 * Response wrapping a list of DailyReading items with current, size and total counters.
 */
package com.elrelio.service_lib.api.bean

data class DailyReadingResp(
    val current: Int,
    val list: List<DailyReading>,
    val size: Int,
    val total: Int
)
