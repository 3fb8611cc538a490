/*
 * Holds one page of MineOrder items with current, size and total counters.
 */
package com.elrelio.service_lib.api.bean

data class MineOrderResp(
    val current: Int,
    val list: List<MineOrder>,
    val size: Int,
    val total: Int
)
