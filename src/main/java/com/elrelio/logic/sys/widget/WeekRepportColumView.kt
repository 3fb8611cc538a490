/*
 * Draws a weekly bar chart: one rounded bar per WeekReportItem, sized by its courseTime against
 * the largest one, with a time label above the bar and a weekday name and day name below a
 * horizontal axis. initAttr sets the bar width and slot count, and onMeasure turns the view width
 * into gaps. setData stores the list and its maximum, and onDraw derives every vertical position
 * from the text paints' font metrics. itemGap stays 0 until onMeasure has run.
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
import kotlin.math.min

class WeekRepportColumView @JvmOverloads constructor(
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
     * Bar width in dp; each use multiplies it by mScale, the screen density.
     */
    private var mColumWidth = 20f
    private var itemGap = 0f
    /**
     * The courseTime that maps to a full-height bar; kept above 0 so the division in onDraw stays
     * finite.
     */
    private var maxColum = 100
    private var mScale = 0f
    private var axleX = 0f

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
        // Unset attributes fall back to a 30 dp bar and 7 slots.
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
        // The width left after all bars is split into weekDay + 1 equal gaps: at 1080 px, 30 dp
        // bars and density 3, (1080 - 630) / 8 = 56.25 px.
        itemGap = (mWidth - mColumWidth * mScale * weekDay) / (weekDay + 1)
        logD("lee", "$mWidth $mHeight")
    }


    fun setData(weekLabel: MutableList<WeekReportItem>?) {
        this.weekLabel = weekLabel
        // A null or empty list gives the 100 fallback and draws nothing; an all-zero list becomes
        // 1, so every bar is 0 high.
        val max = weekLabel?.maxByOrNull { it.courseTime }
        maxColum = max?.courseTime ?: 100
        if (maxColum == 0) {
            maxColum = 1
        }
        invalidate()
    }

    private fun getShaderPaint(sy: Float, ey: Float): Paint {
        // Both points share one x, so the gradient is vertical: start color at the bar top, end
        // color at the axis.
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
        // Radii come as x, y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded by 2 dp.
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
        val h1= 4 * mScale
        val h3 = 8 * mScale//最上面的距离上端X轴的空隙

        // fmW.top is negative, so this is 8 dp plus the weekday ascent, or 25 dp if that is
        // larger, plus the weekday descent.
        val yheight = max(25 * mScale, 8 * mScale - fmW.top) + fmW.bottom//从x轴到底部 包括 weekName 的高度
        val yheightTop = max(34 * mScale, 8 * mScale + fmT.bottom - fmT.top) + paddingTop//从顶部到x的距离

        val yheightX = yheight +h1+(fmD.bottom - fmD.top)+ 4 * mScale//x轴到底部  包括（h1+day的高度）+距离底部

        // The axis sits at 80 % of the height unless the lower labels need more room, and never
        // above the top padding: a 600 px height with no padding and 120 px of labels gives 480.
        axleX = min(mHeight * 0.8f, mHeight - paddingBottom - yheightX).coerceAtLeast(paddingTop.toFloat())

        // Weekday baseline despite the name; dayWeekY is the day-name baseline below it.
        val dayY = (axleX + max(25 * mScale, 8 * mScale - fmW.top))
        val dayWeekY = dayY + fmW.bottom+h1 - fmD.top
        val columnMaxHeight = (axleX - yheightTop).coerceAtLeast(0f)
        weekLabel?.forEachIndexed { index, item ->
            val sx = index * mColumWidth * mScale + itemGap * (index + 1)
            val ax = axleX
            // A courseTime of 60 with maxColum 120 and 300 px available gives a 150 px bar.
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
                tx - (bound.width() - mColumWidth * mScale) / 2, dayY,
                paintWeek
            )
            val dayName = item.studyDayName
            paintDay.getTextBounds(dayName, 0, dayName.length, bound)
            canvas.drawText(
                dayName,
                tx - (bound.width() - mColumWidth * mScale) / 2, dayWeekY,
                paintDay
            )
        }
        // Drawn after the bars so the axis covers their bases.
        canvas.drawRect(
            0f, axleX, mWidth, axleX + 1 * mScale,
            paintLine
        )
    }
}
