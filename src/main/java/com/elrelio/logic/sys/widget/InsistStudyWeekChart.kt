/*
 * Draws a weekly bar chart with two gradient bars per entry over horizontal grid lines, a label
 * under each pair and a rounded callout above one selected pair. The callout shows that entry's
 * two names beside small swatches. Attributes are read during construction, and onMeasure turns
 * the view size into axis lengths and per-slot units. provideData stores the entries and a padded
 * maximum, then onDraw paints the grid, the bars and the callout in that order. drawChart records
 * each pair's center x, and onTouchEvent matches touches against those centers, so touches only
 * select an entry after a first draw.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.elrelio.logic.R
import kotlin.math.abs

class InsistStudyWeekChart : View {

    private var mHeight = 0 // 视图高度
    private var mWidth = 0 // 视图宽度
    private var xAxisLength = 0
    private var yAxisLength = 0
    /**
     * After attributes are read, the default becomes 8; the constructor without attributes keeps
     * 10. The value sets both the grid band count and the headroom added to maxYValue.
     */
    private var maxYAxis = 10  // y轴均分份数
    /**
     * One Paint is shared by every draw step, so each step sets style, color and text options
     * before using it. The 1dp stroke width also offsets the grid lines.
     */
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
        }
    }
    private var yUnit = 0 // y轴均分单元
    private var gridColor = Color.BLACK
    private var labelColor = Color.BLACK
    private var lastLabelColor = Color.BLACK
    private var gridBgColor = Color.WHITE
    /**
     * Width of each of the two bars in a pair, and also the horizontal hit radius used by
     * onTouchEvent.
     */
    private var barWidth = 0
    private var dataList : List<ChartData>? = null
    private var maxXAxis = 10  // x轴均分份数
    private var xUnit = 0 // x轴均分单元
    /**
     * Larger of the two series' maxima plus one band of headroom. For example, maxima 40 and 60
     * with maxYAxis 8 give 60 + 7.5 = 67.5.
     */
    private var maxYValue = 10f  // 最大Y值
    private var xLabelTextSize = 0f
    private var xLabelTopMargin = 0
    private var legendTextSize = 0f
    private var legendBgColor = Color.WHITE
    private var legendTextColor = Color.WHITE
    private var legendText1 = ""
    private var legendText2 = ""
    private var legendPositionIndex = 0 // 当前对话框对应的数据
    /**
     * -1 on both coordinates means no callout has been placed yet, so drawChart falls back to the
     * last entry.
     */
    private var legendPopLeft = -1f // 对话框位置
    private var legendPopTop = -1f // 对话框位置
    /**
     * These are raw pixels, not dp. The height is also reserved above the bar scale in drawChart.
     */
    private val legendPopWidth = 230f // 对话框宽度
    private val legendPopHeight = 120f // 对话框高度

    /**
     * Eight values give x/y radii for the top-left, top-right, bottom-right and bottom-left
     * corners, so bars round only their top corners while legend swatches round all four.
     */
    private val cornerRadii = floatArrayOf(50f, 50f, 50f, 50f, 0f, 0f, 0f, 0f)
    private val legendCornerRadii = floatArrayOf(50f, 50f, 50f, 50f, 50f, 50f, 50f, 50f)

    private val bar1Drawable by lazy {
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor("#45C3FF"), Color.parseColor("#2066FF")))
    }
    private val bar2Drawable by lazy {
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor("#C8F2FF"), Color.parseColor("#A8BAFB")))
    }
    /**
     * Same colors as the bar drawables, but running left to right so the small swatches show the
     * full gradient across their width.
     */
    private val bar1LegendDrawable by lazy {
        GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(Color.parseColor("#45C3FF"), Color.parseColor("#2066FF")))
    }
    private val bar2LegendDrawable by lazy {
        GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(Color.parseColor("#C8F2FF"), Color.parseColor("#A8BAFB")))
    }

    /**
     * Center x of each drawn pair. The list is rebuilt on every draw, so index k refers to data
     * entry k.
     */
    private val barCenterPositionList by lazy {
        arrayListOf<Int>()
    }

    /**
     * This constructor skips loadAttr, so the drawables never get their shape or corner radii and
     * all fields keep their declared defaults.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttr(attrs)
    }

    /**
     * Configures the drawables even when attrs is null. Touching the lazy drawables here creates
     * them once, with their corners set, before any draw.
     */
    private fun loadAttr(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InsistStudyWeekChart)
            maxXAxis = typedArray.getInt(R.styleable.InsistStudyWeekChart_iswc_xAxisLabelCount, 10)
            maxYAxis = typedArray.getInt(R.styleable.InsistStudyWeekChart_iswc_yAxisLabelCount, 8)
            gridColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_gridColor, Color.BLACK)
            labelColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_labelColor, Color.BLACK)
            lastLabelColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_lastLabelColor, Color.BLACK)
            gridBgColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_gridBgColor,  Color.BLACK)
            // getDimension returns pixels; the fallback of 50 is already pixels and is not scaled
            // by density.
            barWidth = typedArray.getDimension(R.styleable.InsistStudyWeekChart_iswc_barWidth, 50f).toInt()
            xLabelTextSize = typedArray.getDimension(R.styleable.InsistStudyWeekChart_iswc_xAxisLabelTextSize, 12f)
            legendTextSize = typedArray.getDimension(R.styleable.InsistStudyWeekChart_iswc_legendTextSize, 12f)
            xLabelTopMargin = typedArray.getDimension(R.styleable.InsistStudyWeekChart_iswc_labelTopMargin, 0f).toInt()
            legendBgColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_legendBgColor, Color.BLACK)
            legendTextColor = typedArray.getColor(R.styleable.InsistStudyWeekChart_iswc_legendTextColor, Color.WHITE)
            typedArray.recycle()
        }

        bar1Drawable.apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            cornerRadii = this@InsistStudyWeekChart.cornerRadii
        }
        bar2Drawable.apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            cornerRadii = this@InsistStudyWeekChart.cornerRadii
        }
        bar1LegendDrawable.apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            cornerRadii = this@InsistStudyWeekChart.legendCornerRadii
        }
        bar2LegendDrawable.apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            cornerRadii = this@InsistStudyWeekChart.legendCornerRadii
        }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        loadAttr(attrs)
    }

    /**
     * drawChart must run before drawPop because it computes the callout position and texts that
     * drawPop paints in the same pass.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawGrid(canvas)
        drawChart(canvas)
        drawPop(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.mWidth = measuredWidth
        this.mHeight = measuredHeight
        this.xAxisLength = mWidth - paddingStart - paddingEnd
        // Room for the label row is removed from the bar area. With a height of 400, no padding, a
        // margin of 10 and a text size of 36, yAxisLength is 354 and yUnit is 354 / 8 = 44 using
        // integer division.
        this.yAxisLength = (mHeight - paddingTop - paddingBottom - xLabelTopMargin - xLabelTextSize).toInt()
        this.xUnit = xAxisLength / maxXAxis
        this.yUnit = yAxisLength / maxYAxis
    }

    /**
     * The background covers y from 0 to yAxisLength across the full width, ignoring padding. Lines
     * are drawn only at i * yUnit for i from 1 to maxYAxis, so none is drawn at the top edge.
     */
    private fun drawGrid(canvas: Canvas?) {
        if (canvas != null) {
            // 绘制背景实心矩形
            paint.style = Paint.Style.FILL
            paint.color = gridBgColor
            paint.isAntiAlias = true
            canvas.drawRect(RectF(0f, 0f, mWidth.toFloat(), yAxisLength.toFloat()), paint)
            // 绘制网格边框
            paint.style = Paint.Style.STROKE
            paint.color = gridColor
            for (i in maxYAxis downTo 1 step 1) {
                // 画y轴线
                canvas.drawLine(0F, i * yUnit - paint.strokeWidth / 2, mWidth.toFloat(), i * yUnit - paint.strokeWidth / 2, paint)
            }
        }
    }

    fun provideData(dataList: List<ChartData>) {
        this.dataList = dataList
        // An empty list gives 0 for both maxima, and drawChart then draws every bar with zero
        // height.
        maxYValue = dataList.maxByOrNull { it.data1 }.let { it?.data1 ?: 0f }.coerceAtLeast(dataList.maxByOrNull { it.data2 }.let { it?.data2 ?: 0f })
        maxYValue += maxYValue / maxYAxis
        if (legendPositionIndex > dataList.lastIndex) {
            legendPopLeft = -1f
            legendPopTop = -1f
            legendText1 = ""
            legendText2 = ""
        }
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate()
    }

    private fun drawChart(canvas: Canvas?) {
        // The full scale height leaves legendPopHeight free at the top. With yAxisLength 354,
        // firstYAxis is 234, and the tallest bar (8/9 of maxYValue) is 208 high with its top at
        // 146. The callout top is then 146 - 120 - 20 = 6.
        val firstYAxis = yAxisLength - legendPopHeight

        dataList?.let {
            if (canvas != null) {
                barCenterPositionList.clear()
                for (i in it.indices) {
                    // Center of slot i: with xUnit 100, entry 0 centers at 50 and entry 2 at 250.
                    // Bar 1 extends left of it and bar 2 extends right.
                    val xStart = (i + 1) * xUnit - xUnit / 2

                    // 画x轴label
                    paint.style = Paint.Style.FILL
                    // The last entry's label gets its own color and fake bold.
                    paint.color = if (i == it.lastIndex) lastLabelColor else labelColor
                    paint.isAntiAlias = true
                    paint.textSize = xLabelTextSize
                    paint.isFakeBoldText = i == it.lastIndex
                    canvas.drawText(it[i].label, xStart - paint.measureText(it[i].label) / 2, mHeight.toFloat() - 5, paint)
                    // 矩形
                    val bar1Top = if (maxYValue == 0.0f) {
                        yAxisLength.toFloat()
                    } else {
                        yAxisLength - ((it[i].data1) * firstYAxis / maxYValue)
                    }
                    val bar1Rect = Rect(xStart - barWidth, bar1Top.toInt(), xStart, yAxisLength - 2)
                    bar1Drawable.bounds = bar1Rect
                    bar1Drawable.draw(canvas)


                    val bar2Top = if (maxYValue == 0.0f) {
                        yAxisLength.toFloat()
                    } else {
                        yAxisLength - ((it[i].data2) * firstYAxis / maxYValue)
                    }
                    val bar2Rect = Rect(xStart, bar2Top.toInt(), xStart + barWidth, yAxisLength - 2)
                    bar2Drawable.bounds = bar2Rect
                    bar2Drawable.draw(canvas)

                    if (!barCenterPositionList.contains(xStart)) {
                        barCenterPositionList.add(xStart)
                    }

                    // Once a callout has been placed, its coordinates are no longer -1, so an
                    // index chosen by touch survives later redraws.
                    if (legendPopLeft == -1f && legendPopTop == -1f) {
                        legendPositionIndex = it.lastIndex // 默认最后一条
                    }
                    if (i == legendPositionIndex) {
                        legendPopLeft = xStart - (legendPopWidth / 2F)
                        // The callout sits above the taller bar (the smaller y), leaving a 20px
                        // gap that its 20px pointer fills.
                        legendPopTop = bar1Top.coerceAtMost(bar2Top) - legendPopHeight - 20 // 对话框距离偏移位置
                        legendText1 = it[i].dataName1
                        legendText2 = it[i].dataName2
                    }
                }
            }
        }
    }

    private fun drawPop(canvas: Canvas?) {
        // Both names are empty until drawChart has selected an entry, so nothing is drawn before
        // data arrives.
        if (legendText1.isEmpty() && legendText2.isEmpty()) {
            return
        }

        if (canvas != null) {
            // 绘制背景实心矩形
            paint.style = Paint.Style.FILL
            paint.color = legendBgColor

            val rectF = RectF(legendPopLeft, legendPopTop, legendPopLeft + legendPopWidth, legendPopTop + legendPopHeight)
            val path = Path()
            paint.color = legendBgColor
            path.addRoundRect(rectF, floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f), Path.Direction.CW)
            // A triangle centered under the box points 20px down toward the pair center, because
            // the box is centered on xStart.
            path.moveTo(rectF.right - (legendPopWidth / 2F) - 20f, rectF.bottom)
            path.lineTo(rectF.right - (legendPopWidth / 2F), rectF.bottom + 20f)
            path.lineTo(rectF.right - (legendPopWidth / 2F) + 20f, rectF.bottom)
            path.close()
            canvas.drawPath(path, paint)

            // 图
            val bar1LegendRect = Rect((rectF.left + 20f).toInt(), (rectF.top + 30).toInt(), (rectF.left + 60f).toInt(), (rectF.top + 50).toInt())
            bar1LegendDrawable.bounds = bar1LegendRect
            bar1LegendDrawable.draw(canvas)

            val bar2LegendRect = Rect((rectF.left + 20f).toInt(), bar1LegendRect.bottom + 20, (rectF.left + 60f).toInt(), bar1LegendRect.bottom + 40)
            bar2LegendDrawable.bounds = bar2LegendRect
            bar2LegendDrawable.draw(canvas)

            //绘制文本
            paint.color = legendTextColor
            paint.isFakeBoldText = false
            paint.textSize = legendTextSize
            // Each text baseline is placed two thirds of the text size below its swatch's top.
            canvas.drawText(legendText1, (bar1LegendRect.right + 10).toFloat(), bar1LegendRect.top + legendTextSize * 2 / 3f, paint)
            canvas.drawText(legendText2, (bar2LegendRect.right + 10).toFloat(), bar2LegendRect.top + legendTextSize * 2 / 3f, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            // Any event whose x lies within barWidth of a center selects that entry. If several
            // centers match, the last one wins.
            barCenterPositionList.forEachIndexed { index, i ->
                if (abs(x - i) < barWidth) {
                    legendPositionIndex = index
                    postInvalidate()
                }
            }
        }
        // View.onTouchEvent returns false for a non-clickable view, so later events of the gesture
        // are not delivered and only the down position selects.
        return super.onTouchEvent(event)
    }

    /**
     * data1 sizes the left bar and data2 the right bar. label is drawn under the pair, and the two
     * names appear in the callout.
     */
    data class ChartData(
        val label: String = "",
        val data1: Float = 0f,
        val data2: Float = 0f,
        val dataName1: String = "",
        val dataName2: String = ""
    )
}
