/*
 * Holds one goods SKU's pricing, coin-deduction, stock and audit data plus a mutable check flag,
 * while spuStyle decides which price label it shows and whether it counts as DSB.
 */
package com.elrelio.service_lib.api.bean

data class GoodsSku(
    val beginTime: Long?,
    val coinDeduct: Boolean?,
    val coinDeductAmount: Int,
    val coinDeductAmountName: String,
    val coinDeductName: String?,
    val coinNum: Int?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val image440: String,
    val image51410: String?,
    val mallSalePrice: String?,
    val originalPrice: Int?,
    val originalPriceName: String?,
    val remark: String?,
    val saleNum: Int?,
    val salePrice: Int?,
    val salePriceName: String,
    val skuId: Int?,
    val skuName: String?,
    val stock: Int?,
    val type: Int?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    var check:Boolean,
    val spuStyle: Int,// 商品类型， 1 普通商品， 2 DSB商品
    val dsbExchangeAmountName: String,
){
    /**
     * Only spuStyle 1 returns salePriceName; every other value, not just 2, returns
     * dsbExchangeAmountName.
     */
    fun getPriceName():String{
        return if (spuStyle==1) salePriceName else dsbExchangeAmountName
    }
    /**
     * Stricter than getPriceName: only exactly 2 counts as DSB.
     */
    val isDSBGoods: Boolean get() {
        return spuStyle==2
    }
}
