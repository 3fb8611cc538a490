/*
 * Holds one item record as a data class whose fields are all required constructor parameters, with
 * the seckill details grouped in the nested SeckillBean reached through the seckill property.
 * Because both are data classes, equals, hashCode, toString and copy cover every listed field,
 * nested bean included.
 */
package com.elrelio.service_lib.api.bean

/**
 * No parameter has a default and none is nullable, so every value must be supplied; the List<Any>
 * fields carry no element type, so readers must cast elements themselves.
 */
data class SeckillSku(
    val additionIdList: List<Any>,
    val additionList: List<Any>,
    val canReturn: Boolean,
    val channelSale: Boolean,
    val coinDeduct: Boolean,
    val coinDeductName: String,
    val couponList: List<Any>,
    val couponReject: Boolean,
    val createTime: String,
    val creater: String,
    val detailUrl: String,
    val groupParentSkuList: List<Any>,
    val groupSku: Boolean,
    val groupSkuName: String,
    val groupSubSkuList: List<Any>,
    val hasBuy: Boolean,
    val id: Int,
    val imageInfo: String,
    val imageUrls: String,
    val limitNum: Int,
    val limitSku: Boolean,
    val limitSkuName: String,
    val offlineTime: String,
    val onlineTime: String,
    val originalPrice: Int,
    val originalPriceName: String,
    val originalPriceShortName: String,
    val paySuccessCouponIdList: List<Any>,
    val pointDeduct: Boolean,
    val pointDeductName: String,
    val putaway: Boolean,
    val rebuyDeduct: Int,
    val rebuyDeductName: String,
    val relateTime: String,
    val remark: String,
    val saleEndTime: String,
    val saleNum: Int,
    val saleNumDummy: Int,
    val saleNumName: String,
    val salePrice: Int,
    val salePriceName: String,
    val salePriceShortName: String,
    val saleStartTime: String,
    val saleStatus: Int,
    val seckill: SeckillBean,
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
    val virSkuName: String
) {
    // seckillStatus is the only var, so it can change after construction; it takes part in equals
    // and hashCode, so changing it alters how a stored bean compares and hashes.
    data class SeckillBean(
        val createTime: String,
        val creater: String,
        val endTime: String,
        val id: Int,
        val putaway: Int,
        val remark: String,
        val saleNumReal: Int,
        val seckillPrice: Int,
        val seckillPriceName: String,
        val seckillSaleNum: Int,
        val seckillSaleNumDummy: Int,
        var seckillStatus: Int,
        val seckillStock: Int,
        val skuId: Int,
        val startTime: String,
        val stockReal: Int,
        val timeCountDown: Int,
        val updateTime: String,
        val updater: String,
        val version: Int
    )
}
