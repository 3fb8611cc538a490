/*
 * A FrameLayout wrapping exactly one child that shows and hides it by animating its own layout
 * height between 0 and the height it first measured. show and hide post runnables, optionally
 * delayed. When a runnable fires, it sets isShow and starts a 300 ms height animation from the
 * current measured height. The view becomes GONE only when a hide animation ends while isShow is
 * still false.
 */
package com.elrelio.logic.sys.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SnackBarView : FrameLayout {
    /**
     * The state the latest fired runnable moved toward. It changes when the runnable runs, not
     * when show or hide is called.
     */
    var isShow = false

    /**
     * Set when show makes the view visible before any height has been measured, so onMeasure
     * collapses it to 0 once the full height is known.
     */
    private var updateHeightTo0 = false
    /**
     * Full height taken from the first positive measure; 0 means not measured yet.
     */
    private var visibleHeight = 0
    private var showRunnable: DelayRunnable? = null
    private var hideRunnable: DelayRunnable? = null
    private var animator: Animator? = null

    /**
     * Keeps its delay so the opposite action can tell whether this was an immediate post.
     */
    private inner class DelayRunnable(val delay: Long, val run: () -> Unit) : Runnable {
        override fun run() {
            run.invoke()
        }

        /**
         * 无延迟时直接移除回调并返回 true，有延迟时不处理
         */
        fun removeIfNotDelay(): Boolean {
            // Example: show(0) then hide(0) before either runs; the show runnable fires first and
            // drops the pending hide, so the view ends shown.
            if (delay == 0L) {
                removeCallbacks(this)
                return true
            }
            return false
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun isVisible() = visibility == VISIBLE

    fun show(delay: Long = 0) {
        // Becoming visible starts at height 0, so the show animation grows from nothing instead of
        // flashing at full size.
        if (!isVisible()) {
            visibility = VISIBLE
            if (visibleHeight > 0) {
                updateHeight(0f)
            } else {
                updateHeightTo0 = true
            }
        }
        // A newer show replaces a pending one, so only the latest delay counts.
        removeCallbacks(showRunnable)
        showRunnable = DelayRunnable(delay) {
            showRunnable = null
            if (hideRunnable?.removeIfNotDelay() == true) {
                hideRunnable = null
            }
            if (!isShow) {
                // isShow is set before the cancel, because a cancelled hide animation still
                // reaches onAnimationEnd and must not set the view to GONE.
                isShow = true
                animator?.cancel()
                animator = getShowAnim()
                animator?.start()
            }
        }
        postDelayed(showRunnable, delay)
    }

    fun hide(delay: Long = 0) {
        removeCallbacks(hideRunnable)
        hideRunnable = DelayRunnable(delay) {
            hideRunnable = null
            if (showRunnable?.removeIfNotDelay() == true) {
                showRunnable = null
            }
            if (isShow) {
                isShow = false
                animator?.cancel()
                animator = getHideAnim()
                animator?.start()
            }
        }
        postDelayed(hideRunnable, delay)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Syncs with the inflated visibility; otherwise the first hide on a visible view would be
        // skipped.
        isShow = isVisible()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount != 1) {
            throw IllegalStateException("only support one child")
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val child = getChildAt(0)
        // Only the first positive measure is stored, so the shrinking heights set during animation
        // never replace it.
        if (visibleHeight <= 0) {
            visibleHeight = measuredHeight
            if (visibleHeight > 0) {
                // 如果父view高度是固定值，就用固定值，否则就用测量出的高度
                if (layoutParams.height < 0) {
                    layoutParams.height = visibleHeight
                    requestLayout()
                }
                // 如果子view的高度就是固定值，就不修改
                if (child.layoutParams.height < 0) {
                    child.layoutParams.height = visibleHeight
                    child.requestLayout()
                }
                if (updateHeightTo0) {
                    updateHeight(0f)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Drops pending runnables and stops the animation so nothing changes layout after detach.
        removeCallbacks(showRunnable)
        removeCallbacks(hideRunnable)
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    private fun updateHeight(height: Float) {
        // The fractional part is truncated.
        layoutParams.height = height.toInt()
        requestLayout()
    }

    private fun getShowAnim(): Animator {
        // Starting from the current measured height lets an interrupted hide reverse from where it
        // stopped.
        val animator = ValueAnimator.ofFloat(measuredHeight.toFloat(), visibleHeight.toFloat())
        animator.duration = 300L
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            updateHeight(value)
        }
        return animator
    }

    private fun getHideAnim(): Animator {
        val animator = ValueAnimator.ofFloat(measuredHeight.toFloat(), 0f)
        animator.duration = 300L
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            updateHeight(value)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // 隐藏动画被显示打断时不再隐藏
                if (!isShow) {
                    visibility = GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        return animator
    }
}
