/*
 * One sub-sku of a group sku in an order, with its sku read as SkuInfo.
 */
package com.elrelio.service_lib.api.bean

data class OrderGroupSubSkuListItem(
    val id: Int,
    val num: Int,
    val skuInfo: SkuInfo
)
