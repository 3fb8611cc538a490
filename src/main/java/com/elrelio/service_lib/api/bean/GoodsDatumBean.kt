/*
 * Immutable goods entry where only deliveryTime may be null; the shown delivery time and goods
 * name are required.
 */
package com.elrelio.service_lib.api.bean

data class GoodsDatumBean(
    val deliveryTime: String?,
    val deliveryTimeShow: String,
    val goodsName: String
)
