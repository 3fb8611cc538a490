/*
 * Draws a draggable selection handle inside a MarkView: a filled circle joined to a vertical stem
 * one text line tall. The circle sits above the stem in left mode and below it in right mode.
 * showAt, update and dismiss place and remove the handle. While it is dragged, finger movement is
 * turned into an anchor point in parent coordinates and passed to the OnMovingListener.
 */
package com.bridato.flexiblerichtextview.marktext

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.bridato.flexiblerichtextview.SizeUtil

@SuppressLint("ViewConstructor")
class SelectCursorView(
        private val parent: MarkView,
        private val lineHeight: Float
) : View(parent.context) {

    private val paddingHIn: Float = SizeUtil.dp2px(8F)
    private val paddingHOut: Float = SizeUtil.dp2px(15F)
    private val paddingVIn: Float = SizeUtil.dp2px(8F)
    private val paddingVOut: Float = SizeUtil.dp2px(15F)
    private var lineWidth: Float = SizeUtil.dp2px(2F)
    private var circleRadius: Float = SizeUtil.dp2px(5F)
    private var lineColor: Int = Color.parseColor("#2066FF")
    private var circleColor: Int = Color.parseColor("#2066FF")

    var leftOrRight: Boolean = true
        set(value) {
            // Setting the same value again must not shift lastX and lastY a second time.
            if (field == value) return
            field = value
            // Switching mode moves the anchor inside the view, so lastX and lastY shift by the
            // layout difference. moveOffsetX reduces to paddingHIn - paddingHOut, and moveOffsetY
            // to paddingVIn - paddingVOut - 2 * circleRadius. From the dp inputs 8, 15 and 5, that
            // gives -7 dp and -17 dp.
            val moveOffsetX = paddingHIn + circleRadius - (paddingHOut + circleRadius)
            val moveOffsetY = paddingVIn - paddingVOut - 2 * circleRadius
            if (value) {
                lastX += moveOffsetX
                lastY += moveOffsetY
            } else {
                lastX -= moveOffsetX
                lastY -= moveOffsetY
            }
            invalidate()
        }

    /**
     * lastX and lastY hold the view's position at touch down; downX and downY hold the finger's
     * raw screen position at that moment.
     */
    private var lastX: Float = 0F
    private var lastY: Float = 0F
    private var downX: Float = 0F
    private var downY: Float = 0F

    private var onMovingListener: OnMovingListener? = null

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    fun setOnMovingListener(listener: OnMovingListener) {
        this.onMovingListener = listener
    }

    /**
     * Ignores the parent's specs. The width fits the circle and both horizontal paddings; the
     * height also adds the stem length lineHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((2 * circleRadius + paddingHIn + paddingHOut).toInt(), (2 * circleRadius + paddingVIn + paddingVOut + lineHeight).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (leftOrRight) drawLeftCursor(canvas) else drawRightCursor(canvas)
    }

    private fun drawLeftCursor(canvas: Canvas) {
        // Left mode: the stem runs from the circle centre down by lineHeight.
        val x = paddingHOut + circleRadius
        val y = paddingVOut + circleRadius + lineHeight
        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
            color = lineColor
        }
        canvas.drawLine(paddingHOut + circleRadius, paddingVOut + circleRadius, x, y, paint)

        with(paint) {
            style = Paint.Style.FILL
            color = circleColor
        }
        canvas.drawCircle(paddingHOut + circleRadius, paddingVOut + circleRadius, circleRadius, paint)
    }

    private fun drawRightCursor(canvas: Canvas) {
        val x = paddingHIn + circleRadius
        val y = paddingVIn + lineHeight + circleRadius
        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
            color = lineColor
        }
        // Right mode: the stem starts half a radius below the top padding and ends at the circle
        // centre.
        canvas.drawLine(paddingHIn + circleRadius, paddingVIn + circleRadius / 2, x, y, paint)

        with(paint) {
            style = Paint.Style.FILL
            color = circleColor
        }
        canvas.drawCircle(paddingHIn + circleRadius, paddingVIn + lineHeight + circleRadius, circleRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops the parent from taking over the gesture while the handle is dragged.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                downX = event.rawX
                downY = event.rawY
                onMovingListener?.onMoveStart(this)
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw coordinates are used because the view itself may move during the drag, which
                // would skew event-local values.
                val moveX = event.rawX
                val moveY = event.rawY
                // The reported point is the start position plus the finger delta, shifted onto the
                // stem's x and down to the middle of the text line, lineHeight / 2 below the point
                // that update expects.
                onMovingListener?.onMoving(this,
                        lastX + (moveX - downX) + if (leftOrRight) paddingHOut + circleRadius else paddingHIn + circleRadius,
                        if (leftOrRight) lastY + (moveY - downY) + paddingVOut + 2 * circleRadius + lineHeight / 2 else lastY + (moveY - downY) + paddingVIn + lineHeight / 2)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onMovingListener?.onMoveEnd(this)
        }
        return true
    }

    /**
     * onMeasure ignores the specs, so measuring with 0, 0 only fixes the size before the view is
     * added.
     */
    private fun measureSelf() = measure(0, 0)

    fun showAt(x: Float, y: Float) {
        measureSelf()

        // must add this.alpha = 0F before post {} to make sure that you will not see the selection cursor at a wrong position in a very short time
        this.alpha = 0F
        parent.addView(this)

        post {
            update(x, y)
            alpha = 1F
        }
    }

    fun update(x: Float, y: Float) {
        // Places the given x on the stem, and the given y at the circle's bottom in left mode or
        // at the top padding in right mode.
        setX(x - (if (leftOrRight) paddingHOut + circleRadius else paddingHIn + circleRadius))
        setY(y - if (leftOrRight) paddingVOut + 2 * circleRadius else paddingVIn)
    }

    fun dismiss() {
        parent.removeView(this)
    }

    companion object {
        fun create(parent: MarkView, lineHeight: Float) = SelectCursorView(parent, lineHeight)
    }

    interface OnMovingListener {
        fun onMoveStart(cursorView: SelectCursorView)
        fun onMoving(cursorView: SelectCursorView, x: Float, y: Float)
        fun onMoveEnd(cursorView: SelectCursorView)
    }

    init {
        // to consume touch event
        isClickable = true
    }
}
