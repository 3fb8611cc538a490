/*
 * Holds a buy count, an order id and an OrderSku; every field except sku has a default, so sku
 * must always be passed.
 */
package com.elrelio.service_lib.api.bean

data class ItemListItem(
    val buyNum: Int = 0,
    val orderId: Int = 0,
    val remark: String = "",
    val updateTime: String = "",
    val tipMessage: String = "",
    val version: Int = 0,
    val updater: String = "",
    val createTime: String = "",
    val creater: String = "",
    val id: Int = 0,
    val sku: OrderSku,
    val isDel: Int = 0,
    val skuId: Int = 0
)
