/*
 * Measures each non-GONE child of a VideoRootView against the root's spec minus padding and that
 * child's margins. The root's onLayout then pins every child to the same top-left corner, so the
 * children stack. The root's own size is set elsewhere.
 */
package com.elrelio.logic.sys.video

import android.view.View
import android.view.ViewGroup

class StackLayoutManager : VideoRootView.LayoutManager {
    override fun measureChildren(root: VideoRootView, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = root.childCount
        val parentLeft = root.paddingLeft
        val parentTop = root.paddingTop
        val parentRight = root.paddingRight
        val parentBottom = root.paddingBottom
        for (i in 0 until count) {
            val child = root.getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            // Children must carry VideoRootView.LayoutParams or this cast throws.
            val layoutParams = child.layoutParams as VideoRootView.LayoutParams
            // For example, an EXACTLY 1080 width with no padding, margins 10+10 and a MATCH_PARENT
            // width gives the child an EXACTLY 1060 spec.
            val childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthMeasureSpec,
                parentLeft + parentRight + layoutParams.leftMargin + layoutParams.rightMargin,
                layoutParams.width
            );
            val childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightMeasureSpec,
                parentTop + parentBottom + layoutParams.topMargin + layoutParams.bottomMargin,
                layoutParams.height
            );
            child.measure(childWidthSpec, childHeightSpec);
        }
    }
}
