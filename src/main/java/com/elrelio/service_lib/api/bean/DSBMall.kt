/*
 * One mall item's image, spuId, sales count, name and price label, all nullable.
 */
package com.elrelio.service_lib.api.bean

data class DSBMall(
    val image440: String?,
    val spuId: Long?,
    val saleNum: Int?,
    val skuName: String?,
    val salePriceName: String?
)
