/*
 * Shows a bottom-anchored dimmed dialog that the user cannot close by tapping outside or pressing
 * back. It slides in and out from the bottom edge, and its holder view gets a rounded outline.
 * Both the close icon and the take-photo view dismiss the dialog and then run takePhoto, because
 * one callback serves both ids.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Outline
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.elneren.common.ext.dpFloat
import com.misalix.router.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * Outside taps and the back key are both disabled, so the two views given to onClickToDismiss are
 * the only ways out.
 */
fun Context.showAIOCRFailureDialog(takePhoto: () -> Unit) {
    AnyLayer.dialog(this)
        .contentView(com.elrelio.logic.R.layout.dialog_ai_ocr_failure)
        // 禁用点击蒙层关闭
        .cancelableOnTouchOutside(false)
        .cancelableOnClickKeyBack(false)
        .backgroundDimDefault()
        .gravity(Gravity.BOTTOM)
        // 自定义进场退场动画
        .contentAnimator(object : Layer.AnimatorCreator {
            // Enter and exit animators slide from the bottom edge, matching the BOTTOM gravity set
            // above.
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        })
        .onInitialize { layer ->
            layer.getView<FrameLayout>(R.id.fl_holder)?.let {
                // The outline is a 16dp round rect sized to the holder's current width and height.
                it.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        // A null view leaves the outline untouched.
                        view ?: return
                        outline?.setRoundRect(0, 0, view.width, view.height, 16f.dpFloat)
                    }
                }
            }
        }
        .onClickToDismiss({ _, _ ->
            takePhoto()
        }, R.id.iv_close, com.elrelio.logic.R.id.tv_take_photo)
        .show()
}
