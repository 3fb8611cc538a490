/*
 * Holds one SKU record as Gson deserializes it from JSON, with one property per key. Every key
 * matches its property name except imageUrls, which Gson fills from the key "image440".
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Both group SKU lists are typed as Any, so Gson fills them with generic values: JSON objects
 * become maps and numbers become Double. Callers must cast these elements before they read any
 * fields from them.
 */
data class SkuInfo(
    val canReturn: Boolean,
    val coinDeduct: Boolean,
    val coinDeductName: String,
    val createTime: String,
    val creater: String,
    val groupParentSkuList: List<Any>,
    val groupSku: Boolean,
    val groupSkuName: String,
    val groupSubSkuList: List<Any>,
    val id: Double,
    @SerializedName("image440")
    val imageUrls: String,
    val isDel: Double,
    val limitSku: Boolean,
    val limitSkuName: String,
    val onlineTime: String,
    val originalPrice: Double,
    val originalPriceName: String,
    val originalPriceShortName: String,
    val pointDeduct: Boolean,
    val pointDeductName: String,
    val putaway: Boolean,
    val rebuyDeduct: Double,
    val rebuyDeductName: String,
    val remark: String,
    val saleNum: Double,
    val salePrice: Double,
    val salePriceName: String,
    val salePriceShortName: String,
    val saleStartTime: String,
    val skuCode: String,
    val skuName: String,
    val specification: String,
    val stock: Double,
    val type: Double,
    val typeName: String,
    val typeRelateId: Double,
    val unit: String,
    val updateTime: String,
    val updater: String,
    val version: Double,
    val virSku: Boolean,
    val virSkuName: String,
    val hasBuy: Boolean
)
