/*
 * Drives a checkout screen. It loads a pre-order, recomputes the price when options change, places
 * the order, starts payment, and then polls until the server reports the order settled. The
 * mutable fields are the shared state: preOrder fills them from its response, and computeOrder,
 * computeOrderWithFenQi and placeOrder read them back into their requests, so preOrder is expected
 * to run first. Results reach the OrderView through viewNotify, and the Alipay result returns
 * through the PayResultCallback overrides. A Handler repeats the address lookup and the
 * order-state check every 3000 ms, and onDestroy cancels both.
 */
package com.elrelio.logic.module.mine.constracts

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.elneren.common.ext.isEmail
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.toast
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.BuySuccessActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.pay.AliCashier
import com.elrelio.logic.sys.pay.PayResultCallback
import com.elrelio.logic.sys.pay.WechatCashier
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.ComputeOrderReq
import com.elrelio.service_lib.api.bean.FenQi
import com.elrelio.service_lib.api.bean.OrderInfo
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.client.ApiClient

class OrderPresenter(view: OrderView) : BaseRCPresenter<OrderView>(view), PayResultCallback {

    /**
     * These are message codes for refreshHandler, and handleMessage dispatches on msg.what, so the
     * two values must stay distinct.
     */
    var MSG_TYPE_CHECK_ORDER_STATE = 0
        private set
    val MSG_TYPE_CHECK_ORDER_ADDRESS = 1

    var useCoin = false
    var couponId = ""
    var couponPrimaryId = ""
    var couponName = ""
    var couponPosition = 0
    /**
     * Pay mode 4 also goes through AliCashier in payOrder. It is the only mode for which
     * placeOrder sends an installment count.
     */
    var payMode = 1 // 1 支付宝，2 微信
    var skuId = ""
    var address: Address? = null
    var orderCode = ""
    var payAmount = 0
        private set
    var orderInfo: OrderInfo? = null
    var email = ""

    /**
     * isFromHuaBeiPay compares this with 17. preOrder resets it to 16 when it was 17 but the
     * returned pay mode is not 4.
     */
    var payFromType = 16
    var businessId = ""
    var shareId = ""
    var shareType = ""

    // 拼团
    var pintuanGroupId = 0L
    var pintuanId = 0L

    /**
     * This holds the chosen installment plan. needRefreshFeiQi swaps it for the entry with the
     * same fqNum in a recomputed list, and placeOrder sends its fqNum.
     */
    var fenqi: FenQi? = null
    var skuName = ""

    /**
     * preOrder reads this only when skuId is empty. The last path segment becomes the sku id: a
     * path ending in /123 gives skuId "123".
     */
    var routerUri = ""

    var skuType = -1

    /**
     * The Handler uses the creating thread's looper, or the main looper if that thread has none,
     * so delayed retries run there.
     */
    private val refreshHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TYPE_CHECK_ORDER_STATE -> {
                    checkOrderState()
                }

                MSG_TYPE_CHECK_ORDER_ADDRESS -> {
                    // arg1 carries the address id of the failed lookup, so the retry repeats the
                    // same request.
                    placeOrderAddress(msg.arg1)
                }
            }
        }
    }

    // 运营活动编码
    var outerOrderCode = ""

    /**
     * Loads the initial order. The sku, coupon, group-buy ids and outer order code set before this
     * call form the query. The response then overwrites coin use, sku name, sku type and pay mode.
     */
    fun preOrder() {
        if (skuId.isEmpty()) {
            if (routerUri.isNotEmpty()) {
                // runCatching swallows a malformed uri and keeps whichever fields were already
                // assigned before the failure.
                runCatching {
                    val uri = Uri.parse(routerUri)
                    skuId = uri.path?.split("/")?.last() ?: ""
                    pintuanId = uri.getQueryParameterInt("pintuanId").toLong()
                    pintuanGroupId = uri.getQueryParameterInt("pintuanGroupId").toLong()
                }
            }
            // An outer order code forces skuId to "0", even if the uri supplied one.
            if (outerOrderCode.isNotEmpty()) {
                skuId = "0"
            }
        }

        // couponId is sent as the coupon primary id, and an empty or non-numeric id becomes null.
        request({
            ApiClient.retrofit().preOrder(
                skuId,
                if (isFromHuaBeiPay()) 4 else 0,
                pintuanId = pintuanId,
                pintuanGroupIdH5 = pintuanGroupId,
                couponId = couponId.toLongOrNull(),
                orderCode = outerOrderCode
            )
        }, { it: ComResp<OrderInfo> ->
            val it = it.data
            orderInfo = it
            useCoin = it.useCoinDeduct
            skuName = it.skuName
            skuType = it.skuType
            payMode = it.payMode

            // businessId comes from the first item's sku typeRelateId. It is empty when there are
            // no items.
            if (!it.itemList.isNullOrEmpty()) {
                businessId = it.itemList?.get(0)?.sku?.typeRelateId?.toString() ?: ""
            } else {
                businessId = ""
            }
            if (isFromHuaBeiPay() && it.payMode != 4) {
                payFromType = 16
            }
            viewNotify {
                this.provideOrderInfo(it, false)
            }
            postEvent(BusEvent(127))
        }, {
            viewNotify {
                this.onPreOrderErr()
            }
            // The view hears about every error, but code 602 gets no toast.
            if (it.code != 602) {
                it.toast()
            }
        })
    }

    /**
     * Both pending retries are cleared so the handler cannot call into the presenter after it is
     * destroyed.
     */
    override fun onDestroy() {
        refreshHandler.removeMessages(MSG_TYPE_CHECK_ORDER_STATE)
        refreshHandler.removeMessages(MSG_TYPE_CHECK_ORDER_ADDRESS)
        super.onDestroy()
    }

    /**
     * Any queued retry is removed first so only one lookup loop runs. On failure the lookup
     * schedules itself again after 3000 ms with the same id, and this repeats until a request
     * succeeds or onDestroy clears the queue.
     */
    fun placeOrderAddress(addressId: Int) {
        refreshHandler.removeMessages(MSG_TYPE_CHECK_ORDER_ADDRESS)
        request({
            ApiClient.retrofit().placeOrderAddress(addressId)
        }, {
            address = it.data
            viewNotify {
                provideOrderAddress(it.data)
            }
        }, {
            refreshHandler.sendMessageDelayed(
                refreshHandler.obtainMessage(
                    MSG_TYPE_CHECK_ORDER_ADDRESS,
                    addressId,
                    addressId
                ), 3000
            )
        })

    }

    /**
     * An address is needed only when the first item's sku is not virtual. A null or empty item
     * list needs none.
     */
    fun isNeedAddress(orderInfo: OrderInfo): Boolean {
        orderInfo.itemList?.let {
            return if (it.isNotEmpty()) {
                !it[0].sku.virSku
            } else false
        }
        return false
    }

    /**
     * Recomputes the price from the current selections and passes it to the view with the flag
     * true, where preOrder passes false. The returned installment list also refreshes the chosen
     * plan.
     */
    fun computeOrder() {
        val req = ComputeOrderReq(
            payMode = payMode,
            skuId = skuId,
            useCoin = useCoin,
            userCouponId = couponId,
            pintuanGroupId = pintuanGroupId,
            pintuanId = pintuanId,
            orderCode = outerOrderCode
        )
        request({
            ApiClient.retrofit().computeOrder(req)
        }, {
            viewNotify {
                provideOrderInfo(it.data, true)
            }
            needRefreshFeiQi(it.data.hbfqInfoList)
        }, {
            it.toast()
        })
    }

    /**
     * Keeps the chosen plan in step with new prices. If a plan is chosen and the new list has one
     * with the same fqNum, that entry replaces it and the view refreshes. Otherwise nothing
     * changes.
     */
    private fun needRefreshFeiQi(feiqiLis: List<FenQi>?) {
        feiqiLis?.run {
            if (fenqi.isNotNull()) {
                firstOrNull { it.fqNum == fenqi!!.fqNum }?.let {
                    fenqi = it
                    viewNotify {
                        this.refreshFenQi(it)
                    }
                }
            }
        }
    }

    /**
     * Returns at once until preOrder has stored orderInfo. No error callback is passed to this
     * request.
     */
    fun computeOrderWithFenQi() {
        if (orderInfo == null) return
        // 重新计算订单并刷新分期列表的选中状态
        val req = ComputeOrderReq(
            payMode,
            skuId,
            useCoin,
            couponId,
            pintuanGroupId,
            pintuanId,
            outerOrderCode
        )
        request({
            ApiClient.retrofit().computeOrder(req)
        }, {
            it.data.run {
                if (!hbfqInfoList.isNullOrEmpty()) {
                    if (fenqi != null) {
                        hbfqInfoList?.forEach { item ->
                            item.check = fenqi?.fqNum == item.fqNum
                        }
                    } else {
                        // With no plan chosen, the default is the plan with the most installments
                        // among those whose serviceAmount is 0. For example, fee-free plans of 3
                        // and 6 pick 6. If no plan is fee-free, the first entry is checked.
                        var isFound = false
                        hbfqInfoList?.filter { it.serviceAmount == 0 }?.run {
                            if (this.isNotEmpty()) {
                                isFound = true
                                this.maxByOrNull { it.fqNum }?.check = isFound
                            }
                        }
                        if (!isFound) hbfqInfoList?.get(0)?.check = true
                    }
                    viewNotify {
                        this.provideFenqi(this@run.hbfqInfoList!!)
                    }
                }
            }
        })
    }

    /**
     * The email check runs before any request and can stop the order. An addressId of 0 means no
     * address was chosen.
     */
    fun placeOrder(useCoin: Boolean) {
        if (!placeOrderCheckEmail()) return

        val addressId = address?.id ?: 0
        // 不分期则传0
        val tempMode = if (payMode == 4 && fenqi != null) {
            fenqi!!.fqNum
        } else 0
        val req = PlaceOrderReq(
            addressId,
            skuId,
            payMode,
            useCoin,
            couponId,
            email = email,
            hbFqNum = tempMode,
            pintuanId = pintuanId,
            pintuanGroupId = pintuanGroupId,
            orderCode = outerOrderCode,
            shareId = shareId,
            shareType = shareType
        )
        request({
            ApiClient.retrofit().placeOrder(req)
        }, {
            // The new identifiers are copied into the cached orderInfo, and payOrderAfter's error
            // path reads orderCode from it.
            this.orderInfo?.orderCode = it.data.orderCode
            this.orderInfo?.orderId = it.data.orderId
            this.orderInfo?.orderTypeName = it.data.orderTypeName
            // Progress 0 starts payment if a code came back. Progress 1 and 4 skip payment, store
            // the code and tell the view. Any other value does nothing.
            when (it.data.getOrderProgressInt()) {
                0 -> {
                    if (it.data.orderCode.isNotEmpty()) {
                        payOrder(it.data.orderCode)
                    }
                }

                4 -> {
                    orderCode = it.data.orderCode
                    viewNotify {
                        noPaySuccess()
                    }
                }

                1 -> {
                    orderCode = it.data.orderCode
                    viewNotify {
                        noPaySuccess()
                    }
                }
            }
        }, {
            it.toast()
        })
    }


    /**
     * orderCode is stored before the request, so checkOrderState and payOrderAfter later query the
     * same order.
     */
    private fun payOrder(orderCode: String) {
        this.orderCode = orderCode
        request({
            ApiClient.retrofit().payOrder(orderCode)
        }, {
            payAmount = it.data.payAmount
            if (payMode == 2) {
                mvpActivity?.run {
                    WechatCashier().pay(this, it.data.weixinPay)
                }
            } else if (payMode == 1 || payMode == 4) {
                mvpActivity?.run {
                    // Only the Alipay cashier gets this presenter as its callback, so onPayErr and
                    // onPaySuccess are wired only on this path. No callback is set on the WeChat
                    // cashier here.
                    AliCashier().setCallback(this@OrderPresenter).pay(this, it.data.alipay)
                }
            }
        }, {
            it.toast()
        })

    }

    /**
     * 下单前校验邮箱
     */
    private fun placeOrderCheckEmail(): Boolean {
        // An email is required only when the first item's sku has type 6. An empty email and a
        // badly formatted one show different toasts.
        val isQuestionCorrectSku = orderInfo?.itemList?.firstOrNull()?.sku?.type == 6
        if (isQuestionCorrectSku) {
            if (email.isEmpty()) {
                viewNotify {
                    toastShort(R.string.ques_correcting_order_email_empty_alert)
                }
                return false
            } else if (!checkOrderEmail()) {
                viewNotify {
                    toastShort(R.string.ques_correcting_order_email_alert)
                }
                return false
            }
        }
        return true
    }


    private fun checkOrderEmail(): Boolean {
        return email.isEmail()
    }

    override fun onPayErr(err: String) {
        printErrorLog("onPayErr", err)
        viewNotify { payError(err) }
    }

    override fun onPaySuccess() {
        printInfoLog("onPaySuccess")
        viewNotify { paySuccess() }
    }

    fun isFromHuaBeiPay(): Boolean {
        return payFromType == 17
    }

    fun isCourseAndPackage(): Boolean {
        return skuType == 1 || skuType == 2
    }

    /**
     * Polls order progress. While the server returns 0, or when the request fails, it checks again
     * after 3000 ms. Any other value stops polling and runs payOrderAfter. Each round shows the
     * loading dialog again.
     */
    fun checkOrderState() {
        viewNotify {
            showLoadingDialog()
        }
        request({
            ApiClient.retrofit().orderProgress(orderCode)
        }, {
            if (it.data.orderProgress.toInt() == 0) {
                refreshHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_ORDER_STATE, 3000)
            } else {
                refreshHandler.removeMessages(MSG_TYPE_CHECK_ORDER_STATE)
                payOrderAfter()
            }
        }, {
            refreshHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_ORDER_STATE, 3000)
        })
    }


    /**
     * Finalises a settled order. For sku type 1 with a callback url, it shows a toast. When
     * isArtificial is false, it routes to the url and then closes CoursePurchaseActivity; when
     * true, it only closes it; when null, it does neither.
     */
    private fun payOrderAfter() {
        request({
            ApiClient.retrofit().payOrderAfter(orderCode)
        }, {

            postEvent(BusEvent(129))
            if (skuType == 1 && it.data.callbackUrl.isNotEmpty()) {
                //查看课程，才弹出
                toast(R.string.course_pay_success_buy_success)
                postEvent(BusEvent(98))
                val needArtificial = orderInfo?.isArtificial
                if (needArtificial == false) {
                    MbaRouter.routerWithUrl(it.data.callbackUrl) {
                        val activity =
                            ActivityUtils.findActivity(CoursePurchaseActivity::class.java)
                        activity?.finish()
                    }
                }
                if (needArtificial == true) {
                    val activity =
                        ActivityUtils.findActivity(CoursePurchaseActivity::class.java)
                    activity?.finish()
                }
            }

            viewNotify {
                hideLoadingDialog()
                onFinish()
            }
        }, {
            // On failure the view opens BuySuccessActivity with the cached order code, or an empty
            // code when orderInfo is null, and then finishes.
            viewNotify {
                mvpActivity?.run {
                    BuySuccessActivity.start(this, orderInfo?.orderCode ?: "")
                }
                onFinish()
            }
        })

    }


}
