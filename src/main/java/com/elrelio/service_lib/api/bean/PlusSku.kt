/*
 * Holds one product SKU record as plain immutable values, with numeric fields such as prices and
 * sale counts paired with ready-made display strings, plus a single mutable selection flag.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every constructor property takes part in the generated equals, hashCode and copy, including the
 * var selected. Toggling it therefore changes equality and the hash, so an instance kept in a
 * hash-based set or map key can no longer be found there.
 */
data class PlusSku(
    val canReturn: Boolean,
    val coinDeduct: Boolean,
    val coinDeductName: String,
    val couponList: List<Any>,
    val createTime: String,
    val creater: String,
    val groupParentSkuList: List<Any>,
    val groupSku: Boolean,
    val groupSkuName: String,
    val groupSubSkuList: List<Any>,
    val hasBuy: Boolean,
    val iapProductId: String,
    val id: Int,
    val imageUrls: String,
    val limitSku: Boolean,
    val limitSkuName: String,
    val offlineTime: Any,
    val onlineTime: String,
    val originalPrice: Int,
    val originalPriceName: String,
    val originalPriceShortName: String,
    val pointDeduct: Boolean,
    val pointDeductName: String,
    val putaway: Boolean,
    val rebuyDeduct: Int,
    val rebuyDeductName: String,
    val relateTime: String,
    val remark: String,
    val saleEndTime: Any,
    val saleNum: Int,
    val saleNumName: String,
    val salePrice: Int,
    val salePriceName: String,
    val salePriceShortName: String,
    val saleStartTime: String,
    val skuCode: String,
    val skuName: String,
    val specification: String,
    val stock: Int,
    val type: Int,
    val typeName: String,
    val typeRelateId: Int,
    val unit: String,
    val updateTime: String,
    val updater: String,
    val userid: Int,
    val version: Int,
    val virSku: Boolean,
    val virSkuName: String,
    var selected:Boolean = false
)
