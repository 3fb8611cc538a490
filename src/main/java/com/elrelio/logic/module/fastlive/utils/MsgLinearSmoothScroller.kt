/*
 * Smooth scroller of the chat lists: scrolls the target message to the bottom edge of the list,
 * a little faster than the default speed.
 */
package com.elrelio.logic.module.fastlive.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class MsgLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_END

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        50f / displayMetrics.densityDpi
}
