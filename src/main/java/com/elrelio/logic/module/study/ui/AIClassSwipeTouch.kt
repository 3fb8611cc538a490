/*
 * Adds a RecyclerView extension that checks a raw touch against the skip buttons of attached rows
 * whose swipe layout is open.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.elrelio.common.ui.SwipeLayout
import com.elrelio.logic.R

/**
 * Whether the touch lands on the skip button of an item whose swipe layout is open.
 */
fun RecyclerView.isTouchOnOpenedSkip(event: MotionEvent): Boolean {
    // One Rect is reused for every row; only currently attached children are scanned.
    val rect = Rect()
    for (i in 0 until childCount) {
        val item = getChildAt(i)
        val swipe = item.findViewById<SwipeLayout?>(R.id.swipe_layout)
        if (swipe?.isOpened != true) continue

        val skip = item.findViewById<View?>(R.id.tv_skip)
        // The visible rect is in screen coordinates, so it is compared with rawX and rawY; a
        // hidden skip view makes the check false.
        if (skip != null && skip.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            return true
        }
    }
    return false
}
