/*
 * Holds the detail of one mall item as a data class, with a derived sales-count label and a style
 * check. Both read spuStyle and compare it with the companion constants.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.util.getString
import com.elrelio.service_lib.R

data class MbaMallDetail(
    val id: Long,
    val canReturn: Boolean,
    val coinDeduct: Boolean,
    val coinNum: Int,
    val couponList: List<Coupon>,
    val coinDeductAmount: Int,
    var coinDeductAmountName: String,
    val coinDeductName: String,
    val consultDoc: String,
    val couponReject: Boolean,
    val freight: Int,
    val freightName: String,
    val hasBuy: Boolean,
    val image440: String,
    val spuImg: ArrayList<SpuImgList>?,
    val coverImage: String,
    val imageUrls: String,
    val salePrice: Int,
    val salePriceName: String,
    val salePriceShortName: String,
    val stock: Int,
    val virSku: Boolean,
    val virSkuName: String,
    val spuName: String,
    val spuType: Int,
    val spuId: String,
    val subTitle: String,
    val skuName: String,
    val skuNameInfo: String,
    val saleNum: Int,
    val mallSalePrice: String,
    val originalPrice: Int,
    val originalPriceName: String,
    val detailUrl: String,
    val type: Int,
    val typeName: String?,
    val defaultAddress: Address?,
    val skuList: List<GoodsSku>?,
    val wechatUrl: String,
    val routePath: String,
    var newUserSku: Boolean,
    val shareRouteUrl: String?,
    val skuId: Int?,
    val preWechatCrmKey: String,
    val relaSkuList: List<RelaSkuItem>?,
    val spuStyle: Int,
    val dsbExchangeAmountName: String
) {
    /**
     * Recomputed on every read, since it has a getter and no stored field. Only spuStyle equal to
     * SPU_RMB (1) uses com_buy_cnt_temp; any other value, including SPU_DSB or an unknown code,
     * uses the free template. saleNum fills the template through String.format.
     */
    val bottomSaleNum: String
        get() = if (spuStyle == SPU_RMB) {
            getString(R.string.com_buy_cnt_temp).format(this.saleNum)
        } else {
            getString(R.string.com_buy_cnt_free_temp).format(this.saleNum)
        }

    /**
     * True only when spuStyle is 2.
     */
    val isDSBGoods: Boolean get() = spuStyle == SPU_DSB

    /**
     * Codes for spuStyle, shared by bottomSaleNum and isDSBGoods.
     */
    companion object {
        const val SPU_RMB = 1
        const val SPU_DSB = 2
    }
}
