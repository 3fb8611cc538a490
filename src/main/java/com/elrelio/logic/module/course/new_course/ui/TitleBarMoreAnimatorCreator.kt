/*
 * Supplies the AnyLayer enter and exit animators, both built from the library's zoom-and-fade
 * helpers.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.Layer
import per.goweii.anylayer.utils.AnimatorHelper

class TitleBarMoreAnimatorCreator : Layer.AnimatorCreator {

    override fun createInAnimator(target: View): Animator {
        return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
    }

    override fun createOutAnimator(target: View): Animator {
        // Passes the same arguments as the enter animator, so the exit runs the same effect in
        // reverse.
        return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
    }
}
