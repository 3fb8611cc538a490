/*
 * Runs an Alipay payment off the calling thread and reports its outcome to the callback set with
 * setCallback, which must be set by the time the result arrives. pay starts a worker thread that
 * calls PayTask.payV2 and posts the returned map in a Message to a Handler. The Handler parses the
 * map with AliPayResult and calls onPaySuccess only for status 9000, otherwise onPayErr with the
 * result text.
 */
package com.elrelio.logic.sys.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.elneren.common.util.logD

class AliCashier {

    private var payCallback: PayResultCallback? = null

    fun setCallback(callback: PayResultCallback): AliCashier {
        payCallback = callback
        return this
    }

    fun pay(activity: Activity, orderInfo: String) {
        // The Handler is bound to the caller's looper so the callback runs on that thread; a
        // thread with no looper falls back to the main looper.
        val mHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                @Suppress("UNCHECKED_CAST")
                val payResult = AliPayResult(msg.obj as Map<String, String>)

                if (payCallback != null) {
                    // 9000 is the only status treated as a successful payment
                    val resultStatus = payResult.resultStatus
                    when {
                        // A map without a resultStatus entry leaves the status null and is
                        // reported as an error, with the result text or an empty string.
                        resultStatus == null                 -> payCallback!!.onPayErr(payResult.result ?: "")
                        resultStatus == 9000                 -> payCallback!!.onPaySuccess()
                        else                                 -> payCallback!!.onPayErr(payResult.result ?: "")
                    }
                }
            }
        }
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val map = alipay.payV2(orderInfo, true)
            logD(map)

            val msg = Message()
            msg.obj = map
            mHandler.sendMessage(msg)
        }

        // The payment call runs off the calling thread; the result comes back through mHandler
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
