/*
 * Immutable gift item with a non-null SKU name, an integer sale price and its display name.
 */
package com.elrelio.service_lib.api.bean

data class GiftGoodsInfo(
    val skuName: String,
    val salePrice: Int,
    val salePriceName: String
)
