/*
 * Carries one product's display, price and sale data; two helpers derive group-buy and
 * reduced-time status from the nullable fields.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.ext.isTrue

/**
*  desc:  商品信息
*/
data class ShoppingGoods(
    val id: String,
    val img: String,
    val title: String,
    val subtitle: String,
    val salePrice: Int,
    val salePriceName: String,
    val saleNum: Int,
    val saleNumName: String,
    val coinDeduct: Boolean,//- 是否可金币抵扣
    val coinDeductAmount: Int,
    val coinDeductName: String,
    val relaType: Int,
    val relaUrl: String,
    val hbfqFreeNumMax: Int,
    val skuLabelList: List<String> = ArrayList(),
    val trySee: Boolean,//是否可体验
    val pintuanFlag: Boolean?,//是否拼团
    val reducetimeActive: ReduceTimeActive? = null //降时
) {
    /**
     * The nullable flag goes through the isTrue extension instead of being read directly.
     */
    val isPintuan: Boolean get() {
        return pintuanFlag.isTrue()
    }

    /**
     * Only the presence of reducetimeActive counts here; its contents are not inspected.
     */
    val isReduceTime: Boolean get() {
        return reducetimeActive != null
    }
}
