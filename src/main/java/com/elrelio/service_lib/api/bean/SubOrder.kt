/*
 * A gift sub-order of an order: its sku name and price.
 */
package com.elrelio.service_lib.api.bean

data class SubOrder(
    val skuName: String,
    val salePrice: Int,
    val salePriceName: String
)
