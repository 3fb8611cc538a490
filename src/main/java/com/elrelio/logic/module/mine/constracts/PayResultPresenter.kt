/*
 * Polls the server for an order's progress until it reports success, then tells the view.
 * checkOrderState requests the progress for orderCode, and while it is not 4 it posts a delayed
 * message whose handling calls checkOrderState again, so the loop runs through refreshHandler. A
 * failed request only toasts and schedules nothing more, and onDestroy drops any pending message.
 */
package com.elrelio.logic.module.mine.constracts

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class PayResultPresenter(view: PayResultView) : BaseRCPresenter<PayResultView>(view) {

    private val refreshHandler: Handler

    companion object {
        const val MSG_REFRESH_ORDER_STATE = 0

        const val MSG_REFRESH_ORDER_DURATION = 3000L
    }

    var orderCode: String = ""

    init {
        // Uses the constructing thread's looper, or the main looper if that thread has none, so
        // handleMessage runs on that thread.
        refreshHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_REFRESH_ORDER_STATE) {
                    checkOrderState()
                }
            }
        }
    }

    fun checkOrderState() {
        request(call = {
            ApiClient.retrofit().orderProgress(orderCode)
        }, success = {
            if (it.data.orderProgress.toInt() != 4) {
                refreshHandler.sendMessageDelayed(
                    refreshHandler.obtainMessage(MSG_REFRESH_ORDER_STATE),
                    MSG_REFRESH_ORDER_DURATION
                )
            } else {
                refreshHandler.removeMessages(MSG_REFRESH_ORDER_STATE)
                viewNotify { onPaySuccess() }
            }
        }, error = {
            it.toast()
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        refreshHandler.removeMessages(MSG_REFRESH_ORDER_STATE)
    }

}
