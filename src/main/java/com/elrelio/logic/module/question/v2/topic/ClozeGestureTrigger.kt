/*
 * Turns touch events on a `TextView` into taps on `ClozeAnswerSpan`s. On each down it finds the
 * character offset under the finger and remembers the first answer span there. A single tap-up
 * then clicks that span. A double tap where no span was hit goes to the `onDoubleTap` callback.
 * The owner must feed every touch event to `onTouchEvent`.
 */
package com.elrelio.logic.module.question.v2.topic

import android.text.SpannableString
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.widget.TextView

class ClozeGestureTrigger(
    private val textView: TextView,
    private val onDoubleTap: (MotionEvent) -> Unit
) {
    private val mGestureDetector: GestureDetector = GestureDetector(textView.context, GestureListener())
    /**
     * Holds the span hit by the latest down; it is cleared at each new down.
     */
    private var mSelectedSpan: ClozeAnswerSpan? = null

    private inner class GestureListener : SimpleOnGestureListener() {
        override fun onDown(event: MotionEvent): Boolean {
            mSelectedSpan = null
            // When the text is not a `SpannableString` nothing can be hit, and the down returns
            // false.
            val string = spannable ?: return false

            val x = event.x.toInt()
            val y = event.y.toInt()
            // 减去textView的内边距并加上textView的内部滚动区域，最终获得文字信息
            val hotX = x - textView.totalPaddingLeft + textView.scrollX
            val hotY = y - textView.totalPaddingTop + textView.scrollY
            val layout = textView.layout
            // 根据点击坐标，获取点击的文字偏移
            val line = layout.getLineForVertical(hotY)
            val offset = layout.getOffsetForHorizontal(line, hotX.toFloat())

            // 根据点击的文字位置，来获取 textView 中包含这个位置的目标 span 集合
            val spans: Array<ClozeAnswerSpan> = string.getSpans(offset, offset, ClozeAnswerSpan::class.java)
            // 只处理第一个选中的 span
            if (spans.isNotEmpty()) {
                mSelectedSpan = spans[0]
                return true
            }
            return false
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val span = mSelectedSpan ?: return false
            span.onClick()
            return true
        }

        /**
         * This only fires when the first down of the double tap hit no span. It returns false, so
         * the event is not reported as consumed.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!onDown(e)) {
                onDoubleTap.invoke(e)
            }
            return false
        }
    }

    fun onTouchEvent(event: MotionEvent, isAnalyze: Boolean): Boolean {
        val onTouchEvent = mGestureDetector.onTouchEvent(event)
        // Outside analysis the span is cleared on up or cancel, after the detector has handled the
        // event, so `onSingleTapUp` still sees it. In analysis it is kept until the next down.
        if (isAnalyze.not()) {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mSelectedSpan = null
            }
        }
        return onTouchEvent
    }


    /**
     * Null whenever the text is any other type, such as a plain `String`.
     */
    private val spannable: SpannableString?
        get() = textView.text as? SpannableString

    //通过坐标获取文字
    private fun fetchSingleWord(x: Float, y: Float): CharSequence? {
        // 根据点击坐标，获取点击的文字偏移
        val layout = textView.layout ?: return null
        val line = layout.getLineForVertical(y.toInt())
        val offset = layout.getOffsetForHorizontal(line, x)
        val textStartIndex = fetchIndex(offset) { it - 1 }
        val textEndIndex = fetchIndex(offset) { it + 1 }
        return textView.text.subSequence(textStartIndex, textEndIndex)
    }

    //判断空格
    private fun fetchIndex(offset: Int, isGo: (Int) -> Int): Int {
        val go = isGo.invoke(offset)
        return if (textView.text[isGo.invoke(go)] == ' ') {
            go
        } else {
            fetchIndex(go, isGo)
        }
    }
}
