/*
 * Lets the user resize this layout by dragging a designated child vertically. Touch moves adjust
 * targetTop, startSmoothScroll runs the Scroller from defaultTop to targetTop with zero duration,
 * and computeScroll turns the scroller position into currentHeight (bottom minus currY, clamped at
 * the drag limits). onMeasure then reports currentHeight as this view's height and sizes weighted
 * ViewPager2 children as a fraction of it. The new height only takes effect through a relayout
 * when isNeedRequestLayout is true.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.LinearLayout
import android.widget.Scroller
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.ext.dp
import com.elneren.common.ext.localOnScreen
import com.elrelio.logic.R
import kotlin.math.abs

class FlexLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Resource id of the child that starts drags; -1 means no child can start one.
     */
    private var dragViewId = -1

    interface OnDragEdgeCallBack {
        fun onDragTop() {}
        fun onDragBottom() {}
        fun onDragFling(top: Int, bottom: Int, scrollY: Int) {}
    }

    var limitDragTop = -1
    var limitDragBottom = -1
    var isNeedRequestLayout = false
    var onDragEdgeCallBack: OnDragEdgeCallBack? = null

    private var currentHeight = -1

    /**
     * Smallest top allowed while dragging; -1 in limitDragTop falls back to 50dp.
     */
    val maxScrollTop: Int
        get() {
            return if (limitDragTop == -1) 50.dp else limitDragTop
        }
    /**
     * Largest top allowed while dragging; -1 in limitDragBottom falls back to 100dp above the
     * current bottom.
     */
    val minScrollBottom: Int
        get() {
            return if (limitDragBottom == -1) bottom - 100.dp else limitDragBottom
        }

    private val scroller: Scroller by lazy {
        Scroller(context)
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlexLinearLayout)
        dragViewId = typedArray.getResourceId(2, -1)
        limitDragTop = typedArray.getInt(1, -1)
        limitDragBottom = typedArray.getInt(0, -1)
        typedArray.recycle()
    }


    fun currentHeight(): Int {
        return bottom - top
    }

    fun currentTop(): Int {
        return top
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the first measure pass takes the parent's height; after that, only computeScroll
        // changes currentHeight.
        if (currentHeight == -1) {
            currentHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        children.forEach {
            if (it is ViewPager2) {
                val param = it.layoutParams as LayoutParams
                // A weighted ViewPager2 gets weight times currentHeight, e.g. 0.5 of 700 gives
                // exactly 350px.
                if (param.weight > 0f) {
                    val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
                    val childMeasureHeight = (currentHeight * param.weight).toInt()
                    val childHeightMeasureSpecChild = MeasureSpec.makeMeasureSpec(childMeasureHeight, MeasureSpec.EXACTLY)
                    it.measure(childWidthMeasureSpec, childHeightMeasureSpecChild)
                }
            }
        }
        // The parent's height spec is ignored, so the height always follows the drag state.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentHeight)
    }

    private var defaultTop = 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) {
            // defaultTop is refreshed only when the bounds change, and every drag and animation
            // starts from it.
            defaultTop = this.top
        }
    }

    private var targetTop = 0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTouchY = event.rawY
                targetTop = defaultTop
                isCanDrag = touchInDragView(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isCanDrag) {
                    // startTouchY is reset on every move, so offsetY is the step since the last
                    // event and not the total drag.
                    val offsetY = event.rawY - startTouchY
                    startTouchY = event.rawY
                    if (offsetY > 0) {
                        // One step can overshoot a limit, e.g. targetTop 60 moving up 30 gives 30
                        // past a top of 50; computeScroll then clamps the height to the limit.
                        if (targetTop >= minScrollBottom) {
                            // 滑动下边界
                            return true
                        }
                        // 向下移动
                        targetTop += (offsetY.toInt())
                    } else {
                        if (targetTop <= maxScrollTop) {
                            // 滑动上边界
                            return true
                        }
                        // 向上移动
                        targetTop -= (abs(offsetY.toInt()))
                    }
                    startSmoothScroll()
                }
            }
            MotionEvent.ACTION_UP -> {
                isCanDrag = false
            }

        }
        // Consuming every event keeps MOVE and UP events coming even when the touch missed the
        // drag view.
        return true
    }

    private fun startFling(velocityY: Int) {
        // The fling keeps the top between maxScrollTop and minScrollBottom.
        scroller.fling(
            0, // startX
            top, // startY
            0, // velocityX
            velocityY, // velocityY
            0, // minX
            0, // maxX
            maxScrollTop, // minY
            minScrollBottom // maxY
        )
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun startSmoothScroll() {
        if (!scroller.isFinished) {
            // 强制终止动画
            scroller.abortAnimation()
        }
        // A zero duration makes the scroller jump straight to targetTop on the next computeScroll.
        scroller.startScroll(0, defaultTop, 0, targetTop - defaultTop, 0)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            this.currentHeight = bottom - scroller.currY
            // The edge checks use targetTop, not currY, so a target past a limit pins the height
            // to that limit and fires the edge callback.
            when {
                targetTop <= maxScrollTop -> {
                    onDragEdgeCallBack?.onDragTop()
                    this.currentHeight = bottom - maxScrollTop
                }
                targetTop >= minScrollBottom -> {
                    onDragEdgeCallBack?.onDragBottom()
                    this.currentHeight = bottom - minScrollBottom
                }
                else -> {
                    onDragEdgeCallBack?.onDragFling(top, bottom, scroller.currY)
                }
            }
            if (isNeedRequestLayout) {
                requestLayout()
            }
        }
    }

    fun onChangeHeight(height: Int) {
        // With bottom 1000, a height of 400 gives a target top of 600.
        targetTop = bottom - height
        startSmoothScroll()
    }

    fun dragView(): View? {
        return if (dragViewId == -1) {
            null
        } else {
            findViewById<View?>(dragViewId)
        }
    }

    private fun touchInDragView(event: MotionEvent?): Boolean {
        val dragView = dragView()
        if (dragView != null && event != null) {
            val localOnScreen = dragView.localOnScreen
            // Hit test in screen coordinates; the right and bottom edges are excluded.
            return (event.rawX >= localOnScreen[0] && event.rawX < localOnScreen[0] + dragView.width &&
                    event.rawY >= localOnScreen[1] && event.rawY < localOnScreen[1] + dragView.height)
        }
        return false
    }


    private var startTouchY = 0f
    private var isCanDrag = false
    private var velocityTracker: VelocityTracker? = null

}
