/*
 * Callbacks through which an order detail screen receives its content one section at a time:
 * status, refund, group-buy, address, delivery, products, deductions, payment details, protocol
 * and consult text. Most sections take a show flag, so the caller can hide a section instead of
 * passing empty data. Amounts arrive as preformatted strings, so the view only displays them and
 * does no arithmetic.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AddressInfo
import com.elrelio.service_lib.api.bean.GiftGoodsInfo
import com.elrelio.service_lib.api.bean.OrderGroupSubSkuListItem
import com.elrelio.service_lib.api.bean.OrderRefund
import com.elrelio.service_lib.api.bean.ShareInfo

interface MineOrderDetailView : MVPView {

    fun provideOrderStatus(orderProgress: Int, orderProgressName: String)

    fun provideOrderRefund(orderRefund: OrderRefund)

    fun provideRefundProgress(orderRefund: OrderRefund)

    fun providePinTuan(show: Boolean, status: Int, time: Long)

    fun provideAddress(expressFlag: Boolean, canUpdate: Boolean, addressInfo: AddressInfo, orderCode: String)

    fun provideDeliverDetails(expressFlag: Boolean, orderCode: String)

    fun providePinTuanShare(shareInfo: ShareInfo?)

    fun provideContent()

    fun provideGiftGoodsInfo(showExpand: Boolean, subOrderList: List<GiftGoodsInfo>)

    /**
     * Prices come in as display strings, and the group sub-SKU list may be empty.
     */
    fun provideProductInfo(skuName: String, salePriceName: String, payAmountName: String, isRMBPay: Boolean, groupSubSkuList: List<OrderGroupSubSkuListItem>?)

    fun provideCouponDeduct(show: Boolean, deductAmountName: String)

    /**
     * The coin count is passed as a number next to the already formatted deduction amount.
     */
    fun provideCoinDeduct(show: Boolean, coinDeductNum: Int, deductAmountName: String)

    fun provideAlreadyPay(show: Boolean, deductAmountName: String)

    fun providePayOrderInfo(number: String, orderTime: String, payMode: String, payTime: String)

    /**
     * Unlike providePayOrderInfo, this one has no pay mode or pay time, only the order number and
     * order time.
     */
    fun provideUnPayOrderInfo(number: String, orderTime: String, isArtificialUnPay: Boolean)

    /**
     * Unlike the provide calls, this asks the view to begin payment for the given order code
     * rather than render data.
     */
    fun goPay(orderCode: String)

    fun provideProcessRefund(show: Boolean, isApply: Boolean)

    fun providePrivacyProtocol(show: Boolean, protocolDoc: String)

    fun provideWechatConsult(consultDoc: String, refundNotice: String?)

}
