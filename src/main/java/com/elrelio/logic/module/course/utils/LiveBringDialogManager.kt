/*
 * Shows at most one promotion dialog at a time. Each show method first dismisses every tracked
 * dialog, then builds a coupon, exchange-code or result dialog from a message body or string
 * resources, records it in shownDialogs and shows it. The tracked list is the only shared state,
 * and dismissAll is the one place that empties it.
 */
package com.elrelio.logic.module.course.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LiveCouponDialog
import com.elrelio.logic.module.course.ui.LiveExchangeDialog
import com.elrelio.logic.module.course.ui.LiveReceiveDialog
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex

class LiveBringDialogManager(private val context: Context) {

    /**
     * Holds the dialogs shown since the last dismissAll. Every show method clears it before
     * adding, so it holds at most one entry after any show call.
     */
    private val shownDialogs = mutableListOf<Dialog>()

    fun dismissAll() {
        for (dialog in shownDialogs) {
            dialog.dismiss()
        }
        // Clearing after the loop, not inside it, avoids changing the list while iterating over
        // it.
        shownDialogs.clear()
    }

    /**
     * Passes the coupon's id, name, desc and countdown straight to LiveCouponDialog, along with
     * the onReceive callback.
     */
    fun showCoupon(couponContent: MsgBody.CouponContent, onReceive: (id: Int) -> Unit) {
        dismissAll()

        val dialog = LiveCouponDialog(
            context,
            couponContent.id,
            couponContent.name,
            couponContent.desc,
            couponContent.countdown,
            onReceive
        )

        shownDialogs.add(dialog)

        dialog.show()
    }

    fun showExchangeCode(
        exchangeCodeContent: MsgBody.ExchangeCodeContent,
        onReceive: (code: String) -> Unit
    ) {
        // For a destroyed Activity this returns before dismissAll, so any earlier dialog stays
        // tracked and no new dialog is created; only this show method checks this.
        if (context is Activity && context.isDestroyed) return

        dismissAll()

        val dialog = LiveExchangeDialog(
            context,
            exchangeCodeContent.code,
            exchangeCodeContent.name,
            exchangeCodeContent.countdown,
            onReceive
        )

        shownDialogs.add(dialog)

        dialog.show()
    }

    fun showReceiveCouponSuccess() {
        dismissAll()

        val dialog = LiveReceiveDialog(
            context,
            R.string.live_receive_dialog_success_title,
            R.string.live_receive_dialog_coupon_success_msg,
            R.string.live_receive_dialog_coupon_success_btn,
            {
                // The success button's callback routes to the MY_COUPON destination through
                // MbaRouter.
                MbaRouter.router(RouterRegex.MY_COUPON)
            }
        )

        shownDialogs.add(dialog)

        dialog.show()
    }

    fun showReceiveExchangeCodeSuccess() {
        dismissAll()

        val dialog = LiveReceiveDialog(
            context,
            R.string.live_receive_dialog_success_title,
            R.string.live_receive_dialog_exchange_code_success_msg,
            R.string.live_receive_dialog_exchange_code_success_btn,
            {
                // Unlike the coupon result, this callback routes to MSG_CENTER.
                MbaRouter.router(RouterRegex.MSG_CENTER)
            }
        )

        shownDialogs.add(dialog)

        dialog.show()
    }

    fun showReceiveRobbed() {
        dismissAll()

        // Unlike the two success dialogs, no routing callback is passed here; null takes its
        // place.
        val dialog = LiveReceiveDialog(
            context,
            R.string.live_receive_dialog_robbed_title,
            R.string.live_receive_dialog_robbed_msg,
            R.string.live_receive_dialog_robbed_btn,
            null
        )

        shownDialogs.add(dialog)

        dialog.show()
    }

    fun showReceiveReceived() {
        dismissAll()

        val dialog = LiveReceiveDialog(
            context,
            R.string.live_receive_dialog_received_title,
            R.string.live_receive_dialog_received_msg,
            R.string.live_receive_dialog_received_btn,
            null
        )

        shownDialogs.add(dialog)

        dialog.show()
    }
}
