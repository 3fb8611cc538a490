/*
 * Gives AnyLayer enter and exit animators, built by AnimatorHelper, that slide the target view in
 * from the top and back out to the top.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.Layer
import per.goweii.anylayer.utils.AnimatorHelper

class TopAnimatorCreator : Layer.AnimatorCreator {
    override fun createInAnimator(target: View): Animator {
        return AnimatorHelper.createTopInAnim(target)
    }

    override fun createOutAnimator(target: View): Animator {
        return AnimatorHelper.createTopOutAnim(target)
    }
}
