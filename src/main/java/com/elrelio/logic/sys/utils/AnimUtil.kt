/*
 * Animates a view's height linearly over 300 ms, either growing it from zero to its natural height
 * or shrinking it from that height to zero. Both methods measure the view without constraints,
 * then set layoutParams.height on each ValueAnimator frame and request a layout. Expanding makes
 * the view visible once its height is above zero, and collapsing sets it to gone on the last
 * frame.
 */
package com.elrelio.logic.sys.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible

object AnimUtil {
    /**
     * 使view展开
     */
    fun expand(view: View) {
        // With no constraints, the measure gives the content's natural height, which becomes the
        // animation target.
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val targetHeight = view.measuredHeight
        // Zeroing the height before starting makes the first laid-out frame begin from nothing
        // rather than from full size.
        view.layoutParams.height = 0
        val valueAnimator = ValueAnimator.ofInt(0, targetHeight)
        valueAnimator.duration = 300
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            view.layoutParams.height = (animation.animatedValue as Int)
            view.requestLayout()
            if (animation.animatedValue as Int > 0)
                view.visible()
        }
        valueAnimator.start()
    }

    /**
     *使view收缩
     */
    fun collapse(view: View) {
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val targetHeight = view.measuredHeight

        // A view whose content measures zero has nothing to shrink, so it returns early and is not
        // hidden.
        if (targetHeight == 0)
            return

        val valueAnimator = ValueAnimator.ofInt(targetHeight, 0)
        valueAnimator.duration = 300
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            view.layoutParams.height = (animation.animatedValue as Int)
            view.requestLayout()
            // The view is hidden only on the final frame, when the value reaches 0.
            if (animation.animatedValue == 0)
                view.gone()
        }
        valueAnimator.start()
    }
}
