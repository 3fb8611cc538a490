/*
 * A RecyclerView that claims the touch stream from its parent on every intercept pass and hands it
 * back when a drag is not mainly horizontal or when the gesture ends.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class HRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Claiming first on every call means each event keeps the parent out until a MOVE or
        // gesture end releases it.
        parent?.requestDisallowInterceptTouchEvent(true)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates keep the start and move points comparable.
                downX = e.rawX
                downY = e.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = e.rawX
                val moveY = e.rawY
                // Let the parent intercept unless the drag is mainly horizontal
                if (!(abs(moveX - downX) > abs(moveY - downY))) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
