/*
 * Holds one page of Correct items together with its paging counters.
 */
package com.elrelio.service_lib.api.bean

data class ListCorrect(
    val current: Int,
    val size: Int,
    val total: Int,
    val list: List<Correct>
)
