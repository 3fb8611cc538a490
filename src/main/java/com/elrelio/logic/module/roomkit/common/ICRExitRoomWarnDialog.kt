/*
 * Asks the user to confirm leaving the room, fading in and out, and taps outside do not close it.
 * onCancel and onConfirm default to doing nothing.
 */
package com.elrelio.logic.module.roomkit.common

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class ICRExitRoomWarnDialog(activity: Activity) : DialogLayer(activity) {
    var onCancel: () -> Unit = {}
    var onConfirm: () -> Unit = {}

    init {
        contentView(R.layout.dialog_icr_exit_room_warn)
            .cancelableOnTouchOutside(false)
            .contentAnimator(object : Layer.AnimatorCreator {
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
        requireView<TextView>(com.elrelio.common.ui.R.id.btn_cancel).click {
            onCancel()
            dismiss()
        }
        requireView<TextView>(R.id.btn_submit).click {
            // Unlike cancel, this dismisses before running its callback, so the dialog is already
            // closing when onConfirm runs.
            dismiss()
            onConfirm()
        }
    }
}
