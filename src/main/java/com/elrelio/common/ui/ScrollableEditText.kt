/*
 * Multi-line text field that scrolls its own text vertically and hands the touch gesture to its
 * scrolling parent once the text has reached its edge in the drag direction. The constructor fixes
 * the input and scroll setup. A touch listener then claims or releases the parent's interception
 * at each stage of the gesture, on down, move, and up or cancel.
 */
package com.elrelio.common.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

class ScrollableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {


    /**
     * Line wrapping is kept on and text is top-aligned, so overflow can only scroll vertically.
     */
    init {
        isVerticalScrollBarEnabled = true
        overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        setHorizontallyScrolling(false)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        gravity = Gravity.TOP or Gravity.START

        // Keep the touch in this view while its text can still scroll in the drag direction
        setOnTouchListener { v, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // Claim the gesture from the start so the parent cannot steal the first move.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (ev.action == MotionEvent.ACTION_MOVE) {
                val canScrollUp = this@ScrollableEditText.canScrollVertically(-1)
                val canScrollDown = this@ScrollableEditText.canScrollVertically(1)
                // Compares with the oldest batched point. For example, if the text is at its top
                // and y goes from 200 to 230, the drag is downward, so the parent may scroll.
                // Without history there is no direction, and the gesture stays claimed.
                if (!canScrollUp && ev.historySize > 0 && (ev.y > ev.getHistoricalY(0))) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                } else if (!canScrollDown && ev.historySize > 0 && (ev.y < ev.getHistoricalY(0))) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // Release the claim so the parent's next gesture is unaffected.
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }

            // Returning false lets the normal editing touch handling (cursor, selection, text
            // scrolling) still run.
            false
        }
    }

}
