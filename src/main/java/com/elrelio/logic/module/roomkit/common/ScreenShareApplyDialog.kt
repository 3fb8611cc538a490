/*
 * A screen-share waiting dialog that fades in and out, cannot be closed by tapping outside, and
 * counts down 20 seconds. The timer is built once in onCreate, started each time the dialog
 * appears and cancelled when it disappears. When the time runs out, the dialog dismisses itself.
 * The cancel button only invokes onCancel, so closing the dialog is left to the caller.
 */
package com.elrelio.logic.module.roomkit.common

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.logic.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class ScreenShareApplyDialog(val context: Context) : DialogLayer(context) {

    var onCancel: () -> Unit = {}
    private var onCountDownTimer: CountDownTimer? = null

    init {
        contentView(R.layout.dialog_icr_apply_screen_share)
        cancelableOnTouchOutside(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()

        requireView<View>(com.elrelio.common.ui.R.id.btn_cancel).click {
            onCancel.invoke()
        }

        val timeTv = getView<TextView>(R.id.tv_wait_time)

        // The timer runs for twenty seconds and ticks every second; a tick with 19400 ms left
        // shows "19s", because integer division drops the remainder.
        onCountDownTimer = object : CountDownTimer(20 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // timeTv is nullable because it comes from getView rather than requireView, so the
                // text is set only when the view was found.
                timeTv?.let {
                    timeTv.text = "${millisUntilFinished / 1000}s"
                }
                logD("ScreenShareApplyDialog $millisUntilFinished")
            }

            override fun onFinish() {
                dismiss()
            }
        }
    }

    override fun onAppear() {
        super.onAppear()
        onCountDownTimer?.start()
    }

    override fun onDisappear() {
        super.onDisappear()
        onCountDownTimer?.cancel()
    }

}
