/*
 * Draws a vertical column of titles from data, one row of equal height per entry, and maps touches
 * to rows. bindData fills data and derives the row height and the top offset, and onSizeChanged
 * derives them again when the size changes. Touch down and move highlight the row under the
 * finger, show its title in the bound TextView and call the change listener, while up or cancel
 * hides the TextView. selectIndex highlights a row by title without calling the listener.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SliderBean
import kotlin.LazyThreadSafetyMode

/**
 * 侧边索引条，文字水平居中绘制
 */
class SlidBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * List order is row order from the top.
     */
    val data: MutableList<SliderBean> by lazy(LazyThreadSafetyMode.NONE) {
        mutableListOf()
    }

    /**
     * 当前索引
     */
    private var currentIndex: Int = -1

    /**
     * 行距 item height
     */
    private var itemHeight: Float = 0f

    /**
     * 上边距
     */
    private var mTopMargin: Float = 0f

    private var textView: TextView? = null

    /**
     * 常规Paint
     */
    private val defaultPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = getSpFloat(11)
            color = context.color(R.color.mba_three_text_color)
        }
    }

    /**
     * 被触摸
     */
    private val touchedPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = getSpFloat(11)
            color = context.color(R.color.mba_theme_normal_color)
        }
    }

    /**
     * 没有数据
     */
    private val dataEmptyPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = getSpFloat(11)
            color = Color.parseColor("#3B7D8494")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        data.forEachIndexed { index, regionBean ->
            val drawPaint = when {
                !regionBean.hasData -> dataEmptyPaint
                index == currentIndex -> touchedPaint
                else -> defaultPaint
            }

            // Position uses defaultPaint's metrics, which match the other paints because all three
            // use 11sp. Example: itemHeight 40, top -12, bottom 3 gives baseline 20 + 7.5 - 3 =
            // 24.5 inside the row.
            val fontMetrics: Paint.FontMetrics = defaultPaint.fontMetrics

            canvas.drawText(
                regionBean.title,
                (measuredWidth - defaultPaint.measureText(regionBean.title)) / 2f,
                (itemHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom)
                        + itemHeight * index + mTopMargin,
                drawPaint
            )
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (data.isNotEmpty()) {
            // Integer division: h 100 with 6 items gives itemHeight 16 and mTopMargin (100 - 96) /
            // 2 = 2, so the remainder is split above and below.
            itemHeight = (h / data.size).toFloat()
            mTopMargin = (h - itemHeight * data.size) / 2
        }
    }

    override fun performClick(): Boolean {
        //兼容性
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        performClick()
        when (event.action) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                val y = event.y
                val size = data.size

                //算出所按位置对应项目下标
                var itemIndex = (y / itemHeight).toInt()
                if (itemIndex < 0) {
                    itemIndex = 0
                } else if (itemIndex >= size) {
                    itemIndex = size - 1
                }
                // Moving within the same row does not fire the listener again.
                if (itemIndex in 0 until size && (event.action == MotionEvent.ACTION_DOWN || itemIndex != currentIndex)) {

                    // A row without data leaves the previous highlight in place.
                    if (data[itemIndex].hasData) {
                        currentIndex = itemIndex
                        textView?.text = data[itemIndex].title
                        textView?.visible()
                        doOnChangedListener?.invoke(itemIndex, data[itemIndex].title)
                        invalidate()
                    }
                }
            }

            //松开或取消时隐藏提示
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // currentIndex is kept, so the last row stays highlighted after release.
                textView?.gone()
                invalidate()
            }
        }

        // Returning true keeps the view receiving the MOVE and UP events of the gesture.
        return true
    }

    private var doOnChangedListener: ((Int, String) -> Unit)? = null

    /**
     * 基础信息 Data
     */
    fun bindData(regionList: MutableList<SliderBean>) {
        data.clear()
        data.addAll(regionList)

        if (data.isNotEmpty()) {
            // Reads measuredHeight, so before measurement the rows get height 0 until
            // onSizeChanged runs.
            itemHeight = (measuredHeight / data.size).toFloat()
            mTopMargin = (measuredHeight - itemHeight * data.size) / 2
        }
        invalidate()
    }

    /**
     * 提示框
     */
    fun bindHideTextView(textView: TextView?): SlidBarView {
        // Returns this so the setup calls can be chained.
        this.textView = textView
        return this
    }

    /**
     * 视图状态被改变时被回调
     */
    fun doOnChangedListener(listener: (Int, String) -> Unit): SlidBarView {
        doOnChangedListener = listener
        return this
    }

    /**
     *  选择触发
     */
    fun selectIndex(content: String) {
        // No matching title gives -1, which clears the highlight. hasData is not checked here.
        this.currentIndex = data.indexOfFirst {
            it.title == content
        }
        invalidate()
    }
}
