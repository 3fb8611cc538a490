/*
 * Callbacks through which the shipment presenter fills its screen: labels and their selection,
 * address, goods and logistics for one shipment, or the empty state.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.LogisticsTime

interface DeliverGoodsView : MVPView {

    // 收货人相关
    fun provideAddress(addressDetail:String, addressMobile: String, addressName: String)

    // 库存商品相关
    fun provideGoodsList(isShow: Boolean, goodsList: List<String>, isExpand: Boolean)

    // 物流相关
    fun provideLogistics(expressLogo: String, logistics: String, logisticsList: List<LogisticsTime>)

    // 配送时间，默认选中第一个
    fun provideDeliverGoodsLabel(list: List<Pair<Int, String>>)

    // 改变选中状态
    fun changeSelected(selectedId: Int)

    /**
     * Sent when the order has no shipments.
     */
    fun provideEmptyDetail()
}
