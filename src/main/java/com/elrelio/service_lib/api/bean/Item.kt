/*
 * Immutable record for one item, carrying SKU, pricing, timing and contact fields. Every property
 * is nullable, so callers must null-check before use.
 */
package com.elrelio.service_lib.api.bean

/**
 * createTime, updateTime and subSku are typed Any?, so their runtime shape is not fixed here.
 */
data class Item(
    val beginTime: Long?,
    val buyNum: Int?,
    val canReturn: Int?,
    val createTime: Any?,
    val creater: String?,
    val groupSku: Int?,
    val id: Int?,
    val image440: String?,
    val imageUrls: String?,
    val orderId: Int?,
    val originalPrice: Int?,
    val remark: String?,
    val salePrice: Int?,
    val sku: Sku?,
    val skuId: Int?,
    val skuName: String?,
    val specification: String?,
    val subSku: Any?,
    val type: Int?,
    val typeRelateId: Int?,
    val unit: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val virSku: Int?,
    val wechat: String?,
    val wechatCrmKey: String?,
    val wechatUrl: String?
)
