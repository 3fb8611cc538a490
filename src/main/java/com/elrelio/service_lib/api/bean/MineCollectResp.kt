/*
 * Holds one page of MineCollect items with page number, page size and total count.
 */
package com.elrelio.service_lib.api.bean

data class MineCollectResp(
    val current: Int,
    val list: List<MineCollect>,
    val size: Int,
    val total: Int
)
