/*
 * Drives an order-detail screen by loading one order from the API, pushing each section of it to
 * the view inside one viewNotify block, and caching the response in orderInfo. The follow-up
 * actions (group-buy page, share and refund form) read that cache and make no request of their
 * own. Refund apply and repeal are suspend functions that wrap the callback-style request helper
 * with suspendCoroutine and resume true on success and false on failure. Attached refund images
 * are uploaded first, and their returned URLs replace the local paths before the refund is sent.
 * checkOrder re-reads the order's progress and either asks the view to pay or posts a reload
 * event.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.getString
import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.AddressInfo
import com.elrelio.service_lib.api.bean.GiftGoodsInfo
import com.elrelio.service_lib.api.bean.OrderInfo
import com.elrelio.service_lib.api.bean.OrderRefund
import com.elrelio.service_lib.api.bean.OrderRefundSo
import com.elrelio.service_lib.api.bean.SubOrder
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineOrderDetailPresenter(view: MineOrderDetailView) :
    BaseRCPresenter<MineOrderDetailView>(view) {

    /**
     * Set only after mineOrderDetail succeeds, so until then requestPinTuanDetails,
     * requestPinTuanInvite and requestRefundApply do nothing.
     */
    var orderInfo: OrderInfo? = null
    /**
     * Default code for mineOrderDetail and the only code refundProgressInfo and checkOrder use, so
     * it must be set before either is called.
     */
    var orderCode = ""

    /**
     * Runs without a loading indicator, and a failure only toasts, leaving any earlier orderInfo
     * in place.
     */
    fun mineOrderDetail(code: String = orderCode) {
        request({ ApiClient.retrofit().orderDetail(code) }, {
            val it = it.data
            viewNotify {
                provideContent()
                provideDeliverDetails(it.expressFlag, it.orderCode)
                provideOrderStatus(it.orderProgress, it.orderProgressName)
                provideAddress(
                    it.expressFlag, it.orderProgress != 5,
                    AddressInfo(
                        it.addressId,
                        it.addressDetail,
                        it.addressMobile,
                        it.addressName
                    ), it.orderCode
                )
                // Only the first item's sku is shown, and a null or empty itemList skips
                // provideProductInfo altogether.
                it.itemList.takeIf { list -> list.isNullOrEmpty().not() }?.first()
                    ?.sku?.also { sku ->
                        provideProductInfo(
                            sku.skuName,
                            sku.salePriceName,
                            it.payAmountName,
                            it.isRMBPay,
                            sku.groupSubSkuList
                        )
                    }
                // Each deduction row is flagged visible only for an amount above zero; for
                // example, a coinDeductAmount of 0 hides the coin row while its name is still
                // passed.
                provideAlreadyPay(it.rebuyDeductAmount > 0, it.rebuyDeductAmountName)
                provideCouponDeduct(it.couponDeductAmount > 0, it.couponDeductAmountName)
                provideCoinDeduct(it.coinDeductAmount > 0, it.coinDeductNum, it.coinDeductAmountName)
                // The gift flag is true only for more than two sub-orders, but the converted list
                // is always passed.
                provideGiftGoodsInfo(it.subOrderList.size > 2, it.subOrderList.toGiftGoodsInfo())
                // isUnPay picks exactly one of the two info sections. For a payMode of 4, the paid
                // label appends the no-fee text when hbFqNum is 0. Otherwise it appends the
                // instalment amount and count, followed by the free-fee text when
                // hbFqServiceAmount is 0.
                if (it.isUnPay) provideUnPayOrderInfo(
                    it.orderCode,
                    it.orderTime,
                    it.isArtificialUnPay
                )
                // pay mode 4 is paid in instalments
                if (!it.isUnPay) providePayOrderInfo(
                    it.orderCode,
                    it.orderTime,
                    if (it.payMode == 4)
                        (if (it.hbFqNum == 0) "${it.payModeName}(${getString(R.string.order_not_fenqi_fee)})" else
                            ("${it.payModeName}${
                                String.format(
                                    getString(R.string.order_detail_fenqi_temp),
                                    it.hbFqAmountName,
                                    it.hbFqNum
                                )
                            }" + if (it.hbFqServiceAmount == 0) getString(R.string.order_detail_fenqi_temp_free) else "")
                                ) else it.payModeName,
                    it.payTime
                )
                // Refund progress is shown only for a refund order in status 2 or 3 that was paid
                // in RMB, and the second flag is true only for status 2.
                provideProcessRefund(
                    it.refundOrder && (it.refundStatus == 2 || it.refundStatus == 3) && it.isRMBPay,

                    it.refundStatus == 2
                )
                provideWechatConsult(it.consultDoc, it.refundNotice)
                // The group-buy block appears only when pintuan exists with a pintuanUserId above
                // 0. Its remaining time is the end time minus serverTime(), so an end of 1000 and
                // a server time of 400 give 600. Any other case sends false, -1 and -1L.
                it.pintuan?.takeIf { pinTuan -> pinTuan.pintuanUserId > 0 }
                    ?.also { pinTuan ->
                        providePinTuan(
                            true,
                            pinTuan.pintuanStatus,
                            pinTuan.pintuanEndTime - serverTime()
                        )
                    } ?: providePinTuan(false, -1, -1L)
                // Protocol is offered only on paid orders with a non-empty document.
                providePrivacyProtocol(
                    !it.isUnPay && it.protocolDoc.isNotEmpty(),
                    it.protocolDoc
                )
            }
            // Cached after the view is notified, so the calls above still see the previous cache.
            orderInfo = it
        }, {
            it.toast()
        }, loading = false)
    }

    fun requestPinTuanDetails() {
        orderInfo?.also { MbaRouter.routerWithUrl(it.relaUrl) }
    }

    fun requestPinTuanInvite() {
        orderInfo?.also { viewNotify { providePinTuanShare(it.shareInfo) } }
    }

    /**
     * The refund form is filled entirely from the cached order, without a request.
     */
    fun requestRefundApply() {
        orderInfo?.also {
            viewNotify {
                provideOrderRefund(
                    OrderRefund(
                        actualAmount = it.actualAmount,
                        coinDeductAmount = it.coinDeductAmount,
                        couponName = it.couponName,
                        userCouponId = it.userCouponId,
                        skuId = it.skuId,
                        skuName = it.skuName,
                        payAmount = it.payAmount,
                        orderCode = it.orderCode,
                        coinDeductAmountName = it.coinDeductAmountName,
                        payAmountName = it.payAmountName
                    )
                )
            }
        }
    }

    /**
     * Returns silently when no activity is attached, and onSuccess runs only when the gallery save
     * succeeds.
     */
    fun saveImg(imageUrl: String, onSuccess: () -> Unit) {
        if (mvpActivity == null) return
        launch(Dispatchers.Main) {
            val result = mvpActivity!!.saveImgToGallery(
                url = imageUrl,
                toastOnSuccess = R.string.course_wechat_save_success
            )
            if (result.isSuccess) onSuccess()
        }
    }

    /**
     * Suspends until one of the request callbacks resumes it, and a failure is not toasted here.
     */
    suspend fun repealApplyRefund(orderCode: String): Boolean = suspendCoroutine {
        request({ ApiClient.retrofit().repealApplyRefund(orderCode) }, { _ ->
            it.resume(true)
        }, { _ ->
            it.resume(false)
        })
    }

    /**
     * Without images, a failed refund toasts the server error before resuming false.
     */
    suspend fun applyRefund(so: OrderRefundSo): Boolean = suspendCoroutine {
        if (so.refundImgs.isNullOrEmpty()) {
            request({ ApiClient.retrofit().applyRefund(so) }, { _ ->
                it.resume(true)
            }, { error ->
                error.toast()
                it.resume(false)
            })
        } else {
            // The uploaded URLs overwrite so.refundImgs, so the caller's object is changed before
            // it is sent. An upload failure shows a generic toast and resumes false.
            uploadFeedbackImg(
                imgPathString = so.refundImgs!!,
                errCallback = { toast(R.string.mine_feedback_upload_err); it.resume(false) }
            ) { list ->
                so.refundImgs = list
                // Unlike the no-image path, a failure here resumes false without toasting the
                // error.
                request({ ApiClient.retrofit().applyRefund(so) }, { _ ->
                    it.resume(true)
                }, { _ ->
                    it.resume(false)
                })
            }
        }
    }

    /**
     * Failures are ignored, so the view is notified only on success.
     */
    fun refundProgressInfo() {
        request({ ApiClient.retrofit().refundProgressInfo(orderCode) }, {
            viewNotify { provideRefundProgress(it.data) }
        }, {})
    }

    /**
     * Called by checkOrder after every outcome except progress 0.
     */
    private fun reloadMineOrder() = postEvent(
        BusEvent(
            130
        )
    )

    /**
     * Shows a loading indicator, and a failed request toasts and still posts the reload event.
     */
    fun checkOrder() {
        request({ ApiClient.retrofit().orderProgress(orderCode) }, {
            // 0: still unpaid, 1 and 4: paid, 5: closed
            when (it.data.orderProgress.toInt()) {
                0 -> viewNotify { goPay(orderCode) }
                1, 4 -> {
                    toast(R.string.order_payed_toast)
                    reloadMineOrder()
                }
                5 -> {
                    toast(R.string.order_close_toast)
                    reloadMineOrder()
                }
                else -> reloadMineOrder()
            }
        }, {
            it.toast()
            reloadMineOrder()
        }, loading = true)
    }

    /**
     * Does nothing when no activity is attached. Each path is uploaded under a fresh name built
     * from serverTime() and a random UUID.
     */
    private fun uploadFeedbackImg(
        imgPathString: List<String>,
        errCallback: () -> Unit,
        sucCallback: (List<String>) -> Unit
    ) {
        mvpActivity?.also {
            val failed = AtomicBoolean(false)
            mutableListOf<String>().also { list ->
                imgPathString.forEach { path ->
                    "${serverTime()}_${UUID.randomUUID()}.jpg".also { fileName ->
                        Uploader.upload(it, 2, path, fileName, null, object : CosXmlResultListener {
                            override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                                // A missing accessUrl is stored as an empty string so the count
                                // still reaches the total.
                                list.add(result?.accessUrl ?: "")
                                // URLs collect in completion order rather than input order, and
                                // sucCallback fires once the count equals the number of input
                                // paths.
                                if (list.size == imgPathString.size) sucCallback(list)
                            }

                            override fun onFail(
                                request: CosXmlRequest?,
                                exception: CosXmlClientException?,
                                serviceException: CosXmlServiceException?
                            ) {
                                // Called for each failed upload, independently of the other
                                // uploads.
                                printErrorLog("upload img fail: ${exception?.message}")
                                if (failed.compareAndSet(false, true)) errCallback()
                            }
                        }, null)
                    }
                }
            }
        }
    }

    /**
     * Keeps only the name, price and price label of each sub-order.
     */
    private fun List<SubOrder>.toGiftGoodsInfo(): List<GiftGoodsInfo> = map {
        GiftGoodsInfo(
            it.skuName,
            it.salePrice,
            it.salePriceName
        )
    }
}
