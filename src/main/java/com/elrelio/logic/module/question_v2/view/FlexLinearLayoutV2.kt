/*
 * Turns a two-child vertical LinearLayout into a panel whose height changes as the user drags its
 * handle child, with the second child resized to fill what is left. Touch moves adjust targetTop,
 * and startSmoothScroll feeds the change from defaultTop to targetTop into a zero-length Scroller.
 * computeScroll turns the result into currentHeight (bottom minus that top), clamps it to the drag
 * limits, fires the edge callbacks and requests layout. onMeasure then reports currentHeight as
 * the layout's own height. defaultTop is refreshed on each changed layout and is the base every
 * gesture starts from.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Scroller
import androidx.core.view.ViewCompat
import com.elneren.common.ext.dp
import com.elneren.common.ext.getLocalOnScreen
import com.elrelio.logic.R
import kotlin.math.abs

/**
 * 弹性布局
 * 必须有两个子View: 负责拖拽的View和内容区View
 */
class FlexLinearLayoutV2 @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    private var contentView: View? = null
    private var isCanDrag: Boolean = false
    private var startTouchY = 0f
    private var dragViewId: Int = -1
    /**
     * -1 means not yet measured; the first onMeasure replaces it with the height spec size, and
     * after that only computeScroll changes it.
     */
    private var currentHeight = -1
    private var defaultTop = 0
    private var targetTop = 0
    /**
     * startScroll is always called with duration 0, so the first computeScrollOffset jumps
     * straight to the final Y instead of animating.
     */
    private val scroller by lazy {
        Scroller(context)
    }

    /**
     * Drag limits are tops in the parent's coordinates, in pixels; -1, which is also what a
     * missing attribute yields, makes getMaxScrollTop and getMinScrollBottom fall back to their
     * defaults.
     */
    var limitDragTop = -1
    var limitDragBottom = -1

    init {
        val attributeArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.FlexLinearLayout, 0, 0)
        dragViewId = attributeArray.getResourceId(R.styleable.FlexLinearLayout_viewId, -1)

        limitDragTop = attributeArray.getDimension(R.styleable.FlexLinearLayout_limitDragTop, -1f).toInt()
        limitDragBottom = attributeArray.getDimension(R.styleable.FlexLinearLayout_limitDragBottom, -1f).toInt()
        attributeArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        check(childCount == 2) { "FlexLinearLayout 必须有两个子View: 负责拖拽的View和内容区View" }
        contentView = getChildAt(1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (currentHeight == -1) {
            currentHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        //内容区域高度 = 当前高度-拖拽View高度
        val contentView = contentView ?: return
        val dragView = dragView()

        // The drag view's height comes from its last layout, so on the first pass it is 0 and the
        // content fills all of currentHeight; later, 1500 px minus a 60 px handle leaves 1440 px.
        var contentViewHeight = currentHeight - (dragView?.height ?: 0)
        contentView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(contentViewHeight, MeasureSpec.EXACTLY)
        )
        // Width follows the parent's spec while height ignores it, so a drag grows or shrinks the
        // panel whatever space is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentHeight)
    }

    interface OnDragEdgeCallBack {
        fun onDragTop() {}
        fun onDragBottom() {}
        fun onDragFling(top: Int, bottom: Int, scrollY: Int) {}
    }

    var onDragEdgeCallBack: OnDragEdgeCallBack? = null

    var isNeedRequestLayout = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) {
            // Only changed layouts update the base, so each gesture measures its offsets from the
            // top at the last size change.
            defaultTop = top
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTouchY = event.rawY
                // Each gesture restarts from the laid-out top rather than continuing the previous
                // targetTop.
                targetTop = defaultTop
                isCanDrag = touchInDragView(event)
                // Ancestors are kept from intercepting only when the press began on the handle.
                parent.requestDisallowInterceptTouchEvent(isCanDrag)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves that started outside the handle are still consumed, so views below never
                // receive them.
                if (!isCanDrag) return true
                // 获取移动的偏移量 = 当前触点rawY - 上次触点rawY
                var offsetY = event.rawY - startTouchY
                // Resetting the anchor makes each offset incremental: rawY 300 then 310 adds 10 px
                // to targetTop.
                startTouchY += offsetY.toInt()
                // A zero offset falls into the upward branch and subtracts nothing.
                when {
                    offsetY > 0 -> { //向下滑动
                        if (targetTop >= getMinScrollBottom()) return true // 判断向下滑动是否到达底部
                        targetTop += offsetY.toInt()

                    }

                    else -> { //向上滑动
                        if (targetTop <= getMaxScrollTop()) return true // 判断向上滑动是否到达顶部
                        targetTop -= abs(offsetY.toInt())
                    }
                }
                // Limits are checked before the step is added, so one move can overshoot;
                // computeScroll clamps the height in that case.
                startSmoothScroll()
            }
            MotionEvent.ACTION_UP -> {
                isCanDrag = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }


    /**
     * 开始滑动 （targetTop-defaultTop）只关心偏移值： 负值 表示滑动到顶部 正值 表示滑动到下方  以实现弹性滑动
     */
    private fun startSmoothScroll() {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        val startY = defaultTop
        val endY = targetTop
        val offsetY = endY - startY

        scroller.startScroll(0, startY, 0, offsetY, 0)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Height is measured up from the fixed bottom: bottom 2000 and currY 500 give 1500.
            currentHeight = bottom - scroller.currY
            when {
                // Out-of-range targets snap the height to the limit and report the edge instead of
                // a fling.
                targetTop <= getMaxScrollTop() -> {
                    onDragEdgeCallBack?.onDragTop()
                    currentHeight = bottom - getMaxScrollTop()
                }
                targetTop >= getMinScrollBottom() -> {
                    onDragEdgeCallBack?.onDragBottom()
                    currentHeight = bottom - getMinScrollBottom()
                }
                else -> {
                    onDragEdgeCallBack?.onDragFling(top, bottom, scroller.currY)
                }
            }
            // The new currentHeight only takes effect in the next onMeasure.
            requestLayout()
        }
    }

    /**
     * Smallest allowed top, 20 dp by default; a smaller top means a taller panel.
     */
    fun getMaxScrollTop(): Int {
        var maxTop = limitDragTop
        if (maxTop == -1) {
            maxTop = 20.dp
        }
        return maxTop
    }

    /**
     * Largest allowed top; the default keeps at least 100 dp between it and the current bottom.
     */
    fun getMinScrollBottom(): Int {
        var maxBottom = limitDragBottom
        if (maxBottom == -1) {
            maxBottom = bottom - 100.dp
        }
        return maxBottom
    }

    /**
     * Returns the laid-out height, which can lag the currentHeight field until the requested
     * layout runs.
     */
    fun currentHeight(): Int {
        return bottom - top
    }

    fun currentTop(): Int {
        return top
    }

    /**
     * The argument is used as a target top, not a height; after 100 ms the resulting geometry is
     * reported through onDragFling.
     */
    fun onChangeHeight(height: Int) {
        targetTop = height
        startSmoothScroll()
        postDelayed({
            onDragEdgeCallBack?.onDragFling(top, bottom, scroller.currY)
        }, 100)
    }

    /**
     * 负责拖拽的View
     */
    fun dragView(): View? {
        // Looked up by the viewId attribute among this view and its descendants; null when the
        // attribute was missing.
        return if (dragViewId != -1) findViewById(dragViewId) else null
    }

    /**
     * 事件是否发生在拖拽View上
     */
    private fun touchInDragView(event: MotionEvent?): Boolean {
        var touchInDragView = false
        val dragView = dragView()
        if (dragView != null && event != null) {
            // Both the raw event coordinates and location are treated as screen positions; the hit
            // box includes the left and top edges but not the right and bottom ones.
            val location = dragView.getLocalOnScreen()
            //判断是否按住拖拽View
            touchInDragView =
                event.rawX >= location[0] && event.rawX < location[0] + dragView.width
                        && event.rawY >= location[1] && event.rawY < location[1] + dragView.height
        }
        return touchInDragView
    }
}
