/*
 * Drives a PAGView's progress by hand with a linear ValueAnimator, pausing playback first and
 * returning the started animator so callers can cancel it.
 */
package com.elrelio.logic.sys

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import org.libpag.PAGView

/**
 * 以 [durationMs] 的时长，线性地把 PAG 动画从 [startPercent] 推进到 [target]（限制在 0.0~1.0）。
 *
 * 说明：
 * - 用 ValueAnimator 生成插值进度，逐帧调用 [PAGView.setProgress]。
 * - 会先暂停播放，避免与手动 setProgress 产生冲突。
 * - 动画取消时调用 [PAGView.flush]。
 *
 * @param startPercent 起始进度；为 null 时从 0 开始。
 */
fun PAGView.animateToPercent(
    target: Float,
    durationMs: Long = 600L,
    startPercent: Float? = null,
    onEnd: (() -> Unit)? = null
): ValueAnimator {
    // 手动驱动进度，避免自动播放打架
    pause()
    // Only the target is clamped; startPercent is used as given.
    val animator = ValueAnimator.ofFloat(
        startPercent ?: 0f,
        target.coerceIn(0f, 1f)
    ).apply {
        duration = durationMs
        interpolator = LinearInterpolator()
        addUpdateListener { a ->
            val value = a.animatedValue as Float
            setProgress(value.toDouble())
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            // Android also runs onAnimationEnd after a cancel, so onEnd still fires after this
            // flush.
            override fun onAnimationCancel(animation: Animator) {
                flush()
            }
        })
    }
    animator.start()
    return animator
}
