/*
 * Supplies the bubble's show and hide animations, a zoom combined with a fade. Show and hide pass
 * the same two factors, so hiding mirrors showing.
 */
package com.elrelio.logic.module.common.ui

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.Layer
import per.goweii.anylayer.utils.AnimatorHelper

class PopupAnimatorCreator : Layer.AnimatorCreator {

    override fun createInAnimator(target: View): Animator {
        return AnimatorHelper.createZoomAlphaInAnim(target, 0.92f, 0f)
    }

    override fun createOutAnimator(target: View): Animator {
        return AnimatorHelper.createZoomAlphaOutAnim(target, 0.92f, 0f)
    }
}
