/*
 * Shows a non-cancelable full-screen exchange-code offer with a per-second countdown that closes
 * the dialog at zero. Tapping receive passes exchangeCode to the callback without closing the
 * dialog. The countdown text reuses the coupon dialog's string resource.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.misalix.router.R

/**
 * countdown is in seconds. onReceive gets the exchange code on every tap of the receive button.
 */
class LiveExchangeDialog(context: Context, private val exchangeCode: String, private val exchangeName: String, private val countdown: Int, private val onReceive: (String) -> Unit) : BaseDialog(context) {

    private lateinit var iv_close: ImageView
    private lateinit var tv_name: TextView
    private lateinit var tv_receive: TextView
    private lateinit var tv_countdown: TextView

    override fun getLayoutId() = com.elrelio.logic.R.layout.dialog_live_exchange

    override fun fullscreen() = true

    override fun initView() {

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        iv_close = findViewById(R.id.iv_close)
        tv_name = findViewById(R.id.tv_name)
        tv_receive = findViewById(com.elrelio.logic.R.id.tv_receive)
        tv_countdown = findViewById(R.id.tv_countdown)

        tv_name.text = exchangeName

        iv_close.setOnClickListener {
            dismiss()
        }

        tv_receive.setOnClickListener {
            onReceive(exchangeCode)
        }

        // The timer runs countdown × 1000 ms with 1 s ticks. A countdown of 0 shows no ticks and,
        // once started, goes straight to onFinish and closes.
        countDownTimer = object : CountDownTimer(countdown * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The value is rounded to the nearest second because ticks land just below whole
                // seconds. For example, 4997 ms becomes 5.
                val second = (millisUntilFinished.toInt() + 500) / 1000
                tv_countdown.text = context.getString(com.elrelio.logic.R.string.live_coupon_dialog_countdown, second)
            }

            override fun onFinish() {
                dismiss()
            }
        }.also {
            it.start()
        }
    }

    /**
     * The timer is stopped before closing so that it cannot update the text or call dismiss again
     * afterwards.
     */
    override fun dismiss() {
        countDownTimer?.cancel()
        super.dismiss()
    }

    private var countDownTimer: CountDownTimer? = null
}
