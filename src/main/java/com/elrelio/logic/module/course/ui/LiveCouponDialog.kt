/*
 * Shows a non-cancelable full-screen coupon offer with a per-second countdown that closes the
 * dialog when it reaches zero. Tapping receive passes the coupon id to the caller's callback but
 * leaves the dialog open. The dialog closes only through the close icon, the timer finishing, or
 * the caller.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.misalix.router.R

/**
 * countdown is in seconds. onReceive is called with couponId on every tap of the receive button.
 */
class LiveCouponDialog(context: Context, private val couponId: Int, private val couponName: String, private val couponDesc: String, private val countdown: Int, private val onReceive: (Int) -> Unit) : BaseDialog(context) {

    private lateinit var iv_close: ImageView
    private lateinit var tv_name: TextView
    private lateinit var tv_desc: TextView
    private lateinit var tv_receive: TextView
    private lateinit var tv_countdown: TextView

    override fun getLayoutId() = com.elrelio.logic.R.layout.dialog_live_coupon

    override fun fullscreen() = true

    override fun initView() {

        // Back presses and outside taps are ignored, so the only way out is the close icon or the
        // timer.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        iv_close = findViewById(R.id.iv_close)
        tv_name = findViewById(R.id.tv_name)
        tv_desc = findViewById(R.id.tv_desc)
        tv_receive = findViewById(com.elrelio.logic.R.id.tv_receive)
        tv_countdown = findViewById(R.id.tv_countdown)

        tv_name.text = couponName
        tv_desc.text = couponDesc

        iv_close.setOnClickListener {
            dismiss()
        }

        tv_receive.setOnClickListener {
            onReceive(couponId)
        }

        // The timer runs for countdown × 1000 ms and ticks every 1000 ms. For example, a countdown
        // of 10 runs for 10 000 ms.
        countDownTimer = object : CountDownTimer(countdown * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks arrive a few ms short of whole seconds, so the value is rounded to the
                // nearest second. For example, 9996 ms gives (9996 + 500) / 1000 = 10, not 9.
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
     * The timer is cancelled first, so no tick or finish fires after a manual close. When the
     * timer itself calls dismiss, the cancel has nothing left to stop.
     */
    override fun dismiss() {
        countDownTimer?.cancel()
        super.dismiss()
    }

    private var countDownTimer: CountDownTimer? = null
}
