/*
 * Drives a title bar's background colour and title alpha from how far a header view with a fixed
 * id has scrolled up inside a CoordinatorLayout. layoutDependsOn records the title bar height plus
 * status bar height, and the header height less 16dp, before it accepts the header as the
 * dependency. onDependentViewChanged then reads both cached heights on every header move.
 */
package com.elrelio.logic.sys.behavior

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.isNotNull
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import per.goweii.statusbarcompat.StatusBarCompat

class SSATitleBehavior : CoordinatorLayout.Behavior<View> {
    private var titleBarHeight: Float = 0f
    private var topImageHeight: Float = 0f
    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }
    private var mContext: Context? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
    }

    constructor() : super()

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Adds the status bar height, so the fade ends when the header's bottom edge meets the
        // bottom of the title bar plus status bar.
        titleBarHeight = child.height.toFloat() + StatusBarCompat.getHeight(child.context)
        topImageHeight = (dependency.measuredHeight - 16.dp).toFloat()

        return isDependOn(dependency)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (child is SimpleTitleBar) {
            // h stays positive only while part of the header is still visible, so the colour stops
            // changing once the header has scrolled out.
            val h = topImageHeight - abs(dependency.y)
            if (h > 0) {
                // Fade the title bar from translucent to white as the header scrolls away
                val fraction = (abs(dependency.y) / (topImageHeight - titleBarHeight)).coerceAtMost(1f)
                child.setBackgroundColor(argbEvaluator.evaluate(fraction, child.context.color(R.color.colorTranslucent), child.context.color(R.color.colorWhite)) as Int)
                child.titleTextView.alpha = fraction
            }

        }
        // Always returns true, so the layout treats the child as changed after every header move.
        return true
    }

    private fun getTitleHeight(): Int{
        return mContext!!.resources.getDimensionPixelOffset(R.dimen.common_title_height)
    }

    private fun isDependOn(dependency: View): Boolean{
        // Only the view with id img_ssa_header counts as the dependency.
        return dependency.isNotNull() && dependency.id == R.id.img_ssa_header
    }
}
