/*
 * Holds one SKU record of an order as an immutable value, with prices, counts and ids as Int,
 * times and display names as String, flags as Boolean, and two nested lists of group SKUs.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property defaults to zero, false or an empty string except groupParentSkuList and
 * groupSubSkuList, which are nullable but have no default, so each constructor call must pass
 * both, possibly as null. The list elements may also be null, and groupParentSkuList is untyped.
 * Being a data class, equals, hashCode and copy cover all of these properties.
 */
data class OrderSku(
    val coinDeductName: String = "",
    val originalPrice: Int = 0,
    val typeName: String = "",
    val canReturn: Boolean = false,
    val limitSku: Boolean = false,
    val remark: String = "",
    val putaway: Boolean = false,
    val type: Int = 0,
    val groupSkuName: String = "",
    val rebuyDeductName: String = "",
    val updater: String = "",
    val skuName: String = "",
    val rebuyDeduct: Int = 0,
    val coinDeduct: Boolean = false,
    val onlineTime: String = "",
    val offlineTime: String = "",
    val pointDeductName: String = "",
    val id: Int = 0,
    val stock: Int = 0,
    val pointDeduct: Boolean = false,
    val saleStartTime: String = "",
    val limitSkuName: String = "",
    val originalPriceShortName: String = "",
    val originalPriceName: String = "",
    val salePrice: Int = 0,
    val virSku: Boolean = false,
    val typeRelateId: Int = 0,
    val specification: String = "",
    val updateTime: String = "",
    val virSkuName: String = "",
    val groupParentSkuList: List<Any?>?,
    val saleNum: Int = 0,
    val tipMessage: String = "",
    val version: Int = 0,
    val groupSubSkuList: List<OrderGroupSubSkuListItem>?,
    val groupSku: Boolean = false,
    val saleEndTime: String = "",
    val unit: String = "",
    val createTime: String = "",
    val salePriceName: String = "",
    val imageUrls: String = "",
    val creater: String = "",
    val salePriceShortName: String = "",
    val isDel: Int = 0,
    val skuId: Int = 0
)
