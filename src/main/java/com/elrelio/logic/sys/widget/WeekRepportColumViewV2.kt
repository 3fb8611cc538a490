/*
 * Draws a weekly bar chart with one rounded gradient bar per WeekReportItem, anchoring the date
 * labels to the bottom edge. The day name sits on the bottom padding, the weekday name sits
 * directly above it, and the axis sits above both. Attributes and paints are set at construction,
 * gaps in onMeasure, and the list and its maximum in setData. onDraw computes the geometry and
 * needs onMeasure first for itemGap.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.WeekReportItem
import kotlin.math.max

class WeekRepportColumViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    lateinit var paintLine: Paint
    lateinit var paintColum: Paint
    lateinit var paintTime: Paint
    lateinit var paintDay: Paint
    lateinit var paintWeek: Paint
    private var shaderStartColor = 0
    private var shaderEndColor = 0

    /**
     * 1平均分配整个空间
     * 2处理左右2遍的空隙问题gap
     */
    private var mWidth = 0f
    private var mHeight = 0f
    private var weekDay = 7
    private var weekLabel: MutableList<WeekReportItem>? = null
    /**
     * Bar width in dp, scaled by the density mScale wherever it is drawn.
     */
    private var mColumWidth = 20f
    private var itemGap = 0f
    /**
     * The value drawn as a full-height bar; never 0, so bar heights stay finite.
     */
    private var maxColum = 100
    private var mScale = 0f
    private var axleX = 0f;

    init {
        initAttr(attrs)
        initPaint()
        shaderStartColor = Color.parseColor("#BDD2FF")
        shaderEndColor = Color.parseColor("#F5F8FF")
    }

    private fun initAttr(attrs: AttributeSet?) {
        val tArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.WeekRepportColumView, 0, 0
        )
        // Missing attributes default to a 30 dp bar and 7 slots.
        mColumWidth = tArray.getFloat(0, 30f)
        weekDay = tArray.getInt(1, 7)
        tArray.recycle()
    }

    private fun initPaint() {
        mScale = context.resources.displayMetrics.density
        paintLine = Paint()
        paintLine.color = context.color(R.color.colorCommentBg)

        paintColum = Paint()
        paintColum.color = Color.BLUE
        paintColum.style = Paint.Style.FILL
        paintColum.isAntiAlias = true

        paintWeek = Paint()
        paintWeek.color = Color.parseColor("#4F5666")
        paintWeek.textSize = getSpFloat(10)
        paintWeek.style = Paint.Style.FILL
        paintWeek.isAntiAlias = true

        paintTime = Paint()
        paintTime.color = Color.parseColor("#4F5666")
        paintTime.textSize = getSpFloat(10)
        paintTime.style = Paint.Style.FILL
        paintTime.isAntiAlias = true

        paintDay = Paint()
        paintDay.color = Color.parseColor("#7D8494")
        paintDay.textSize = getSpFloat(10)
        paintDay.style = Paint.Style.FILL
        paintDay.isAntiAlias = true
    }

    fun setXLineColor(color: Int) {
        paintLine.color = color
        invalidate()
    }

    fun setShaderColor(startColor: Int, endColor: Int) {
        shaderStartColor = startColor
        shaderEndColor = endColor
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth.toFloat()
        mHeight = measuredHeight.toFloat()
        // weekDay + 1 equal gaps, including both ends, share the width left after the bars: at
        // 1080 px wide with 30 dp bars and density 3, 450 / 8 = 56.25 px.
        itemGap = (mWidth - mColumWidth * mScale * weekDay) / (weekDay + 1)
        logD("lee", "$mWidth $mHeight")
    }


    fun setData(weekLabel: MutableList<WeekReportItem>?) {
        this.weekLabel = weekLabel
        // Null or empty data falls back to 100 and draws no bars; an all-zero week is lifted to 1.
        val max = weekLabel?.maxByOrNull { it.courseTime }
        maxColum = max?.courseTime ?: 100
        if (maxColum == 0) {
            maxColum = 1
        }
        invalidate()
    }

    private fun getShaderPaint(sy: Float, ey: Float): Paint {
        // Vertical gradient at a fixed x from sy, the bar top, to ey, the axis; CLAMP holds the
        // end colors outside that span.
        var linearGradient = LinearGradient(
            mColumWidth * mScale / 2,
            sy,
            mColumWidth * mScale / 2,
            ey,
            shaderStartColor,//起始置色
            shaderEndColor,//结束颜色
            Shader.TileMode.CLAMP //填充模式
        )
        paintColum.setShader(linearGradient)
        return paintColum
    }

    private fun getRundPath(rectF: RectF): Path {
        val path = Path()
        // x, y radius pairs clockwise from top-left: 2 dp on the top corners, with a square base
        // on the axis.
        val araay =
            floatArrayOf(2 * mScale, 2 * mScale, 2 * mScale, 2 * mScale, 0f, 0f, 0f, 0f)//Float array of x,y pairs for each corner 8个元素
        path.addRoundRect(rectF, araay, Path.Direction.CW)//Path.Direction.CW 顺时针
        return path
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        val bound = Rect()
        val fmT = paintTime.fontMetrics
        val fmW = paintWeek.fontMetrics
        val fmD = paintDay.fontMetrics
        //星期名与日期之间的间距
        val h1 = 0 * mScale
        //weekName+dayName
        val h2 = (fmD.bottom - fmD.top) + (fmW.bottom - fmW.top) + 10 * mScale
        val h3 = 8 * mScale//最上面的距离上端X轴的空隙

        // The axis is not clamped, so on a short view it can rise above the top padding, and
        // columnMaxHeight then drops to 0.
        axleX = mHeight - paddingBottom - h2 - h1

        // Day-name baseline, placed so its descent ends at the bottom padding.
        val dayNameBottom = mHeight - paddingBottom - fmD.bottom
        // Weekday baseline: up by the full day-name height and h1, then by the weekday descent, so
        // the two lines touch.
        val weekNameBottom = dayNameBottom - (fmD.bottom - fmD.top) - h1 - fmW.bottom

        val yheightTop = max(34 * mScale, 8 * mScale + fmT.bottom - fmT.top) + paddingTop
        val columnMaxHeight = (axleX - yheightTop).coerceAtLeast(0f)
        weekLabel?.forEachIndexed { index, item ->
            val sx = index * mColumWidth * mScale + itemGap * (index + 1)
            val ax = axleX
            // Linear scale: a courseTime of 45 with maxColum 90 and 200 px available gives a 100
            // px bar.
            val columnH = item.courseTime / maxColum.toFloat() * columnMaxHeight
            val ey = ax - columnH
            canvas.drawPath(
                getRundPath(RectF(sx, ey, sx + mColumWidth * mScale, ax)),
                getShaderPaint(ey, ax)
            )
            val tx = sx
            val ty = ey
            val timeName = item.courseTimeName + item.courseTimeSuffix
            paintTime.getTextBounds(timeName, 0, timeName.length, bound)
            canvas.drawText(
                timeName,
                tx - (bound.width() - mColumWidth * mScale) / 2,
                ty - h3 - fmT.bottom,
                paintTime
            )

            val weekName = item.studyDayWeekName
            paintWeek.getTextBounds(weekName, 0, weekName.length, bound)
            canvas.drawText(
                weekName,
                tx - (bound.width() - mColumWidth * mScale) / 2, weekNameBottom,
                paintWeek
            )
            val dayName = item.studyDayName
            paintDay.getTextBounds(dayName, 0, dayName.length, bound)
            canvas.drawText(
                dayName,
                tx - (bound.width() - mColumWidth * mScale) / 2, dayNameBottom,
                paintDay
            )
        }
        canvas.drawRect(
            0f, axleX, mWidth, axleX + 1 * mScale,
            paintLine
        )
    }
}
