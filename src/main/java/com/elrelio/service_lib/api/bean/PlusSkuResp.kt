/*
 * Pairs a list of integer pay modes with the offered PlusSku entries.
 */
package com.elrelio.service_lib.api.bean

data class PlusSkuResp(
    val payModeList: List<Int>,
    val skuList: List<PlusSku>
)
