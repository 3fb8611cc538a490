/*
 * Holds one related SKU entry, with defaults for absent fields.
 */
package com.elrelio.service_lib.api.bean

data class RelaSkuItem(
    val id: Int = 0,
    val relaRoute: String = "",
    val skuNameShort: String = "",
    val type: Int = -1,
    val typeRelateId: Int = 0,
)
