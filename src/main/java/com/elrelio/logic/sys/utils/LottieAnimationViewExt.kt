/*
 * Animates the progress of a nullable LottieAnimationView with a ValueAnimator that writes each
 * frame back into the view; a null view does nothing and yields null. playProgress always starts
 * from 0, while toStart and toEnd continue from the current progress.
 */
package com.elrelio.logic.sys.utils

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.airbnb.lottie.LottieAnimationView

fun LottieAnimationView?.playProgress(progress: Float, dur: Long = 500) = this?.run {
    // Clamped, so a request of 1.4 animates to 1 and one of -0.2 animates to 0.
    val fr = progress.coerceIn(0f, 1f)
    ValueAnimator.ofFloat(0f, fr).apply {
        duration = dur
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            this@run.progress = it.animatedValue as Float
        }
    }.start()
}

fun LottieAnimationView?.toStart(dur: Long = 500) = this?.run {
    val from = this.progress
    val to = 0f
    ValueAnimator.ofFloat(from, to).apply {
        duration = dur
        addUpdateListener {
            this@run.progress = it.animatedValue as Float
        }
    }.start()
}

fun LottieAnimationView?.toEnd(dur: Long = 500) = this?.run {
    val from = progress
    val to = 1f
    ValueAnimator.ofFloat(from, to).apply {
        duration = dur
        addUpdateListener {
            this@run.progress = it.animatedValue as Float
        }
    }.start()
}
