/*
 * Drives a membership purchase screen: it loads the stored user profile, the membership rights and
 * the purchasable SKUs, then turns the stored SKU into an order and pays for it. plusSku must
 * finish before placeOrder, because placeOrder reads the SKU that it stores. A usable order
 * response leads straight into payOrder, which fetches payment parameters and hands them to the
 * WeChat or Alipay cashier chosen by payMode. Only the Alipay cashier gets this presenter as its
 * callback, so onPayErr and onPaySuccess report Alipay results to the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.pay.AliCashier
import com.elrelio.logic.sys.pay.PayResultCallback
import com.elrelio.logic.sys.pay.WechatCashier
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.PlusSku
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort

class PlusMemberPresenter(view: PlusMemberView) : BaseRCPresenter<PlusMemberView>(view),
    PayResultCallback {
    var plusSku: PlusSku? = null
    var profile: Profile? = null
    var payMode = 1// 1:支付宝 2:微信
    private var orderId = ""
    private var payAmount = 0

    fun userProfile() {
        profile = UserController.loadUserProfile()
        viewNotify { provideProfile(profile!!) }
    }

    fun plusRight() {
        request({ ApiClient.retrofit().plusRights() },
            { viewNotify { providePlusRight(it.data.aiPlusList) } },
            { it.toast() })
    }
    fun plusSku() {
        request({ ApiClient.retrofit().plusSku() },
            { it.data.skuList.first().selected = true
            plusSku = it.data.skuList.first()
            viewNotify { providePlusSku(it.data) } },
            { it.toast() })
    }

    //下订单
    fun placeOrder() {
        // Without a loaded SKU, nothing is requested and the view gets no signal.
        val info = plusSku?:return
        val placeOrder = PlaceOrderReq(
            skuId = info.id.toString(), payMode = payMode
        )
        request({ ApiClient.retrofit().placeOrder(placeOrder) },
            { val r = it.data;if (r.getOrderProgressInt() == 0 && r.orderCode.isNotEmpty()) {  payOrder(r.orderCode);orderId = r.orderCode } },
            { it.toast() })
    }

    private fun payOrder(orderCode: String) {
        request({ ApiClient.retrofit().payOrder(orderCode) }, {
            payAmount = it.data.payAmount
            // With any payMode other than 1 or 2, the fetched payment parameters go unused.
            when (payMode) {
                2 -> {
                    // If no activity is attached, the cashier is never opened.
                    mvpActivity?.also { a ->
                        WechatCashier().pay(a, it.data.weixinPay)
                    }
                }
                1 -> {
                    mvpActivity?.also { a ->
                        AliCashier().setCallback(this).pay(a, it.data.alipay)
                    }
                }
                else -> {}
            }
        },
            { it.toast() })
    }

    /**
     * Each outcome notifies the view twice: a toast first, then the state callback.
     */
    override fun onPayErr(err: String) {
        printErrorLog("plus onPayErr", err)
        viewNotify { toastShort(R.string.com_pay_err) }
        viewNotify { payError() }
    }

    override fun onPaySuccess() {
        printInfoLog("plus onPaySuccess")
        viewNotify { toastShort(R.string.com_pay_success) }
        viewNotify { paySuccess() }
    }
}
