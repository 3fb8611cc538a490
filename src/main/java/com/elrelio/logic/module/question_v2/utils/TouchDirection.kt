/*
 * Tracks swipe direction in a companion value shared by all instances. ACTION_DOWN records the
 * start x and resets the value to 0, and ACTION_UP sets it to 4 unless the finger moved right.
 */
package com.elrelio.logic.module.question_v2.utils

import android.view.MotionEvent

class TouchDirection {
    private var startX = 0f
    fun handleTouchEvent(event: MotionEvent): Int {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                DIRECTION = 0
            }
            MotionEvent.ACTION_UP -> {
                val endX = event.x
                // Equal positions count as not right: a start of 100 and an end of 100 give 4.
                val isRightSwipe: Boolean = endX - startX > 0
                if (!isRightSwipe) {
                    DIRECTION = 4
                }
            }
        }
        return DIRECTION
    }
    companion object {
        var DIRECTION = 0
        //左右的滑动方向
        fun isTouchRight(): Boolean {
            // Returns true exactly when the last ACTION_UP stored 4.
            return DIRECTION == 4
        }
    }
}
