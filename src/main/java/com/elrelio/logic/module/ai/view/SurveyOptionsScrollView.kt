/*
 * A ScrollView that limits its own height so that it ends above the area reserved by its parent's
 * bottom padding. Before every draw, a pre-draw listener recomputes the limit from on-screen
 * positions, and onMeasure applies it. The listener is registered only while the view is attached.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

/**
 * Caps its height to the space between its own top and the bottom of its grandparent,
 * minus the bottom padding of its parent.
 */
class SurveyOptionsScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var maxScrollHeight: Int = 0
    private val locationBuffer = IntArray(2)
    private val rootLocationBuffer = IntArray(2)

    /**
     * Returning true lets the pending draw go ahead.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        updateMaxScrollHeight()
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        // Removing a listener from an observer that is no longer alive throws, so the removal is
        // guarded.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        }
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Zero means no limit has been computed yet, so the incoming spec passes through
        // unchanged. AT_MOST lets short content stay short. For example, a 1300 limit under an
        // EXACTLY 1500 spec gives AT_MOST 1300, and under UNSPECIFIED it also gives AT_MOST 1300.
        val newHeightMeasureSpec = if (maxScrollHeight > 0) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            val height = if (mode == MeasureSpec.UNSPECIFIED) {
                maxScrollHeight
            } else {
                minOf(size, maxScrollHeight)
            }
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    private fun updateMaxScrollHeight() {
        val contentView = parent as? View ?: return
        val rootView = contentView.parent as? View ?: return
        if (rootView.height <= 0) return

        getLocationOnScreen(locationBuffer)
        rootView.getLocationOnScreen(rootLocationBuffer)

        val listTop = locationBuffer[1] - rootLocationBuffer[1]
        val contentBottom = listTop
        val actionTop = rootView.height - contentView.paddingBottom

        // Example: root height 2000, parent bottom padding 200, and this view's top 500 below the
        // root's top give 2000 - 200 - 500 = 1300. Layout is requested only when the value
        // changes, so the per-frame listener does not loop.
        val newMaxScrollHeight = maxOf(0, actionTop - contentBottom)
        if (newMaxScrollHeight != maxScrollHeight) {
            maxScrollHeight = newMaxScrollHeight
            requestLayout()
        }
    }
}
