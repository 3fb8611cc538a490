/*
 * Configures a dialog layer that shows the video_longpress_bar layout over a translucent
 * background. It fades in and out with alpha animators and is anchored at the top center of the
 * screen.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import com.elrelio.logic.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setGravity
import per.goweii.anylayer.utils.AnimatorHelper

class DoubleSpeedPlayDialog(context: Context) : DialogLayer(context) {
    init {
        contentView(R.layout.video_longpress_bar)
        backgroundColorRes(R.color.colorTranslucent)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }
        })
        setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }
}
