/*
 * Callbacks for the mall detail screen. They deliver detail data and an order address and report
 * the claim, stock and course estimate outcomes. They also refresh or expire the welfare time and
 * buy button.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.MbaMallDetail

interface MBaMallDateilsView: MVPView {

    /**
     * 提供详情数据
     */
    fun provideDetail(data: MbaMallDetail)

    /**
     * 领取成功
     */
    fun takeSuccess(position: Int)

    /**
     * 无库存
     */
    fun noInventory()

    /**
     * 课程评估
     */
    fun courseEstimate()

    /**
     * 提供订单地址
     */
    fun provideOrderAddress(address: Address)

    /**
     * 刷新权益时间
     */
    fun refreshWelfare(time: Long)

    /**
     * 权益过期
     */
    fun welfareExpire(buyBtnEnabled: Boolean)
}
