/*
 * Builds a tip dialog pinned to the top centre of the screen, kept clear of the status bar. It
 * slides in and out from the top over a translucent backdrop and ignores outside taps. Its title
 * and message are written into the layout each time the dialog appears.
 */
package com.elneren.common.util.permissions

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.elneren.common.util.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setGravity
import per.goweii.anylayer.utils.AnimatorHelper

class PermissionsTipDialog(context: Context, val title: String? = null, val msg: String? = null) :
    DialogLayer(context) {
    init {
        contentView(R.layout.prermissinons_tip_dialog)
        avoidStatusBar(true)
        cancelableOnTouchOutside(false)
        backgroundColorRes(R.color.colorTranslucent)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }
        })
        setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
    }

    override fun onAppear() {
        super.onAppear()
        // Only non-null texts replace the layout's text; a null one keeps whatever the layout
        // already shows.
        msg?.run {
            requireView<TextView>(R.id.permission_msg).text = msg
        }

        title?.run {
            requireView<TextView>(R.id.permission_title).text = title
        }
    }
}
