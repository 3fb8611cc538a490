/*
 * Turns live-room messages into pop-ups. Coupon and exchange-code messages open dialogs through
 * one LiveBringDialogManager. Confirming a dialog sends a request through the presenter, and the
 * reply's errorFlag picks the follow-up dialog. Shopping messages show at most one
 * LiveShoppingPopup, which stays in a field until releaseShoppingPopup releases it. clear only
 * dismisses the manager's dialogs, not the shopping popup.
 */
package com.elrelio.logic.module.course.utils

import android.content.Context
import android.view.View
import com.elneren.common.util.toastShort
import com.elrelio.logic.module.course.new_course.ui.LiveShoppingPopup
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.service_lib.client.ApiClient

class LiveBring(private val context: Context, private val presenter: BaseRCPresenter<*>) {

    private val dialogManager = LiveBringDialogManager(context)

    fun clear() {
        dialogManager.dismissAll()
    }

    fun onCoupon(coupon: MsgBody.CouponContent) {
        dialogManager.showCoupon(coupon) {
            presenter.request({ ApiClient.retrofit().takeCoupon(coupon.id) }, {
                // errorFlag 0 shows the success dialog, 1 the robbed dialog and 2 the
                // already-received dialog. Any other value toasts the server's errorMessage, and a
                // failed request toasts its error.
                when (it.data.errorFlag) {
                    2 -> {
                        dialogManager.showReceiveReceived()
                    }

                    1 -> {
                        dialogManager.showReceiveRobbed()
                    }

                    0 -> {
                        dialogManager.showReceiveCouponSuccess()
                    }

                    else -> {
                        toastShort(it.data.errorMessage)
                    }
                }
            }, { it.toast() })
        }
    }

    fun onExchange(exchange: MsgBody.ExchangeCodeContent) {
        dialogManager.showExchangeCode(exchange) {
            presenter.request({ ApiClient.retrofit().receiveExchangeCode(exchange.code) }, {
                // Same errorFlag mapping as onCoupon, except that success shows the exchange-code
                // dialog.
                when (it.data.errorFlag) {
                    2 -> {
                        dialogManager.showReceiveReceived()
                    }

                    1 -> {
                        dialogManager.showReceiveRobbed()
                    }

                    0 -> {
                        dialogManager.showReceiveExchangeCodeSuccess()
                    }

                    else -> {
                        toastShort(it.data.errorMessage)
                    }
                }
            }, { it.toast() })
        }
    }

    private var liveShoppingPopup: LiveShoppingPopup? = null

    fun onLiveShopping(data: MsgBody.LiveShoppingContent, targetView: View?, onBuy: (String) -> Unit) {
        // While a popup is still shown, the new message is dropped and its data never reaches the
        // popup.
        if (liveShoppingPopup?.isShown == true) {
            return
        }
        val pop = LiveShoppingPopup(context) {
            // The buy callback sends this message's relaUrl to onBuy.
            onBuy(data.relaUrl)
        }
        pop.viewHolder.target = targetView
        pop.show()
        pop.updateData(data)
        liveShoppingPopup = pop
    }

    fun releaseShoppingPopup() {
        liveShoppingPopup?.release()
        liveShoppingPopup = null
    }

}
