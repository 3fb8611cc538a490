/*
 * Polls the order-progress endpoint for orderCode until the order leaves state 0, then loads the
 * post-payment details and pushes them to BuySuccessView. A Handler drives the polling: each
 * response or error queues message 0 after MSG_REFRESH_ORDER_DURATION, and onDestroy drops it. The
 * result fills wechatNum and wechatQrImgUrl, which back the QR dialog and gallery save. orderCode
 * must be set before the first checkOrderState call.
 */
package com.elrelio.logic.module.course.constracts

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.saveImgToGallery
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.dialog.ImgSaveDialog
import com.elrelio.service_lib.api.bean.PayOrderAfter
import com.elrelio.service_lib.client.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuySuccessPresenter(view: BuySuccessView) : BaseRCPresenter<BuySuccessView>(view) {

    /**
     * Sent to both the progress and post-payment requests; empty until the caller sets it.
     */
    var orderCode: String = ""

    /**
     * Stays null until payOrderAfter succeeds; read through getData.
     */
    private var data: PayOrderAfter? = null

    //微信号
    private var wechatNum: String = ""

    //微信二维码
    private var wechatQrImgUrl: String = ""

    /**
     * Set only for course purchases whose result has a non-empty callbackUrl, together with
     * pintuanUserId.
     */
    var fromNewCoursePath: String? = null
    var pintuanUserId = 0

    @SuppressLint("HandlerLeak")
    private val refreshHandler: Handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            checkOrderState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued poll so no progress request is sent after destruction.
        refreshHandler.removeMessages(0)
    }

    /**
     * 轮询校验订单状态
     */
    fun checkOrderState() {
        // Example: progress "0" queues another check 3000 ms later; any other value cancels
        // pending checks and fetches the post-payment info once.
        request(
            call = { ApiClient.retrofit().orderProgress(orderCode) },
            success = {
                //订单状态，0-未完成
                val orderProgress = it.data.orderProgress.toInt()
                if (orderProgress == 0) {
                    refreshHandler.sendEmptyMessageDelayed(0, MSG_REFRESH_ORDER_DURATION)
                } else {
                    refreshHandler.removeMessages(0)
                    payOrderAfter()
                }
            },
            error = {
                refreshHandler.sendEmptyMessageDelayed(0, MSG_REFRESH_ORDER_DURATION)
            },
            loading = false
        )
    }

    fun getData(): PayOrderAfter? = data
    fun getWechatNum(): String = wechatNum

    //购买完成后信息
    private fun payOrderAfter() {
        request(
            call = { ApiClient.retrofit().payOrderAfter(orderCode) },
            success = {
                data = it.data
                processPayResult(it.data)
            },
            loading = false
        )
    }

    private fun processPayResult(result: PayOrderAfter) {
        wechatNum = result.wechatNum
        wechatQrImgUrl = result.wechatUrl
        viewNotify {
            providePayOrderAfter(result)
            providePromoteDoc(result.promoteDoc.isNotEmpty(), result.promoteDoc)
            provideQrCode(result)
        }
        val skuType = result.skuType
        // Sku types 1 and 2 take the course path; every other value is reported as a goods result.
        if(skuType == 1 || skuType == 2) {
            // 课程支付成功后的处理：1.关闭页面，2.发事件传给新课购买页面
            val hasCallback = result.callbackUrl.isNotEmpty()
            // With a callback, the path and user id are stored before BusEvent 98 is posted, then
            // any open CoursePurchaseActivity is finished.
            if (hasCallback) {
                pintuanUserId = result.pintuanUserId
                fromNewCoursePath = result.callbackUrl
                postEvent(BusEvent(98))

                //关闭购买页面
                ActivityUtils.findActivity(CoursePurchaseActivity::class.java)?.finish()
            }
            viewNotify {
                provideCourseResult(result)
            }
        } else {
            viewNotify {
                provideGoodsResult(result)
            }
        }
    }

    private var imgSaveDialog: ImgSaveDialog? = null
    fun setUpImgSaveDialog() {
        // No QR url means nothing to show; the dialog is built once and reused, with its url reset
        // on each call.
        if (wechatQrImgUrl.isEmpty()) return
        if (null == imgSaveDialog) {
            // A live activity is needed to build the dialog; otherwise returns without showing.
            mvpActivity ?: return
            imgSaveDialog = ImgSaveDialog(
                mvpActivity!!,
                wechatQrImgUrl,
                R.string.course_wechat_save_success
            )
            imgSaveDialog?.run {
                setDimBehind(true)
                loading = {
                    viewNotify {
                        showLoadingDialog()
                    }
                }
                success = {
                    viewNotify {
                        hideLoadingDialog()
                    }
                }
            }
        }

        imgSaveDialog?.let {
            it.imgUrl = wechatQrImgUrl
            it.show()
        }
    }


     /**
      * Saves the QR image to the gallery on the main dispatcher and calls onSuccess only when the
      * save reports success.
      */
     fun saveImg(onSuccess:() -> Unit){
        mvpActivity?:return
        launch(Dispatchers.Main) {
            val activity = mvpActivity
            activity?.let{
                val result = it.saveImgToGallery(wechatQrImgUrl,null,null,R.string.course_wechat_save_success)
                if(result.isSuccess){
                    onSuccess.invoke()
                }
            }
        }
    }

}
