/*
 * Draws a line chart of integer values with date labels, smoothed into a curve over a gradient
 * area. The last point is highlighted with a bold date, a three-ring marker and a gradient pill
 * label carrying a unit string. setDatas or setDatasWithAnim stores the list, calcAxisY picks the
 * vertical scale and requestLayout leads to onMeasure, which sizes the plot area and runs
 * calcDataPoint and then calcDataPath. onDraw only paints those cached points and paths. While
 * animating, each frame rescales the values by the animated fraction and rebuilds the points, so
 * the curve rises from the baseline.
 */
package com.elrelio.logic.sys.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.elneren.common.ext.color
import com.elneren.common.util.setAlphaComponent
import com.elrelio.logic.R

class LearningReportChartView : View {

    //region property
    /**y最大刻度相对 y轴最大值 的倍数*/
    private val maxAxisYFraction by lazy { 1.35f }
    /**值为0到0.5之间的值，将曲线尽可能的拉直 0.5长度为 x轴间隔单位*/
    @get:JvmName("cornerBendingDegreeValue")
    private val cornerBendingDegree by lazy { 0.5f }
    /**axis line width */
    private val axisLineWidth by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics) }
    /**曲线线的宽度*/
    private val dataLineWidth by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics) }
    /** axisY right padding */
    private val axisYPaddingRight by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, context.resources.displayMetrics) }
    /** axisX bottom padding */
    private val axisXPaddingTop by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics) }
    /** axis 字体大小 */
    private val axisTextSize by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics) }
    /** data 默认字体大小 */
    private val dataTextSizeDef by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, context.resources.displayMetrics) }
    /** data 顶部字体大小 */
    private val dataTextSizeCurr by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics) }
    /** data text margin bottom */
    private val dataTextMarginBottom by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics) }
    /** data 背景色左右 padding */
    private val dataTextBgPaddingH by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics) }
    /** data 背景色上下 padding */
    private val dataTextBgPaddingV by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics) }
    /** data 背景色 圆角半径 */
    private val dataTextBgRadius by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics) }
    /** data 顶部文本背景最小距离父view右边框的距离 */
    private val dataTextMinPaddingToParent by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics) }

    /** data 字体颜色 */
    private val dataTextColorDef by lazy { context.color(R.color.mba_second_text_color) }
    /** data 顶部字体颜色 */
    private val dataTextColorCurr by lazy { context.color(R.color.colorWhite) }
    /** data 顶部背景色的起始颜色 */
    private val dataTextBgColorStart by lazy { context.color(R.color.colorKLine) }
    /** data 顶部背景色的结束颜色 */
    private val dataTextBgColorEnd by lazy { context.color(R.color.colorKLineTextBg) }

    /** axis 坐标线的颜色 */
    private val axisLineColor by lazy { context.color(R.color.colorQuesReportItemBg) }
    /** axis 默认坐标文本的颜色 */
    private val axisTextColorDef by lazy { context.color(R.color.mba_three_text_color) }
    /** axis 当前最新日期文本的颜色 */
    private val axisTextColorCurr by lazy { context.color(R.color.mba_primary_text_color) }
    /** data 曲线的颜色 */
    private val dataLineColor by lazy { context.color(R.color.colorKLine) }
    /** data 曲线背景色渐变色开始 */
    private val dataLineColorBgStart by lazy { dataLineColor.setAlphaComponent(.5f) }
    /** data 曲线背景色渐变色结束 */
    private val dataLineColorBgEnd by lazy { dataLineColor.setAlphaComponent(0f) }
    /** data 当前数据圆的外圈 颜色*/
    private val dataPointBottomColor by lazy { Color.parseColor("#D9E5FF") }
    /** data 数据圆的正中 颜色*/
    private val dataPointCenterColor by lazy { context.color(R.color.colorWhite) }
    /** data 当前数据圆的上圈 颜色*/
    private val dataPointTopColorCurr by lazy { context.color(R.color.mba_money_color) }
    /** data 数据圆的上圈 颜色*/
    private val dataPointTopColorDef by lazy { context.color(R.color.colorKLine) }
    //画笔
    private val mPaint: Paint by lazy { Paint() }
    /**
     * A single metrics object, refilled by getFontMetrics, so drawing text does not allocate a new
     * one.
     */
    private val mFm: Paint.FontMetrics by lazy { Paint.FontMetrics() }
    //坐标数据
    private val mDatas by lazy { ArrayList<ChartPoint>() }
    //points 就表示data中 每个元素 对应的位移偏移后的坐标
    private var mDataPoints = ArrayList<PointF>()
    /**
     * Stroked curve through the points.
     */
    private var mDataPath = Path()
    /**
     * Closed copy of the curve, extended down to the baseline, which is filled with the vertical
     * gradient.
     */
    private var mDataPathBg = Path()
    //属性动画
    private var mAnim:ValueAnimator? = null
    /**动画播放完毕的百分比 */
    private var mFraction = 1f
    //四周留白
    private var mAxisYW = 0f //左右
    /**
     * Vertical margin, applied at both the top and the bottom.
     */
    private var mAxisXH = 0f //上下
    //核心显示范围
    private var mAxisXW = 0f
    /**
     * Plot height; the baseline is at mAxisXH + mAxisYH, which equals mHeight - mAxisXH.
     */
    private var mAxisYH = 0f
    //坐标轴上的单位间隔
    private var mXOff = 0f
    private var mYOff = 0f
    //y轴最大刻度值
    private var mAxisYMax = 0f

    private var mWidth = 0
    private var mHeight = 0
    /**
     * Rebuilt in every onMeasure pass because it spans the current plot height.
     */
    private var dataLineGradientBg:LinearGradient? = null
    /**
     * Created lazily during drawing at the pill's position and cleared by onMeasure.
     */
    private var dataTextGradientBg:LinearGradient? = null
    //endregion



    //region init setup
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * The margins come from the measured text bounds at the axis text size plus fixed dp paddings,
     * so they are set once for the life of the view.
     */
    init {
        mPaint.apply {
            strokeJoin = Paint.Join.ROUND// 结合处为圆弧
            strokeCap = Paint.Cap.ROUND// 笔触为圆形
            isAntiAlias = true// 设置抗锯齿
            textSize = axisTextSize// 传入字体大小，后续计算需要
        }
        //传入字体大小，计算字体实际宽度
        val rect = Rect()
        // Bounds cover only the first character, at the axis text size set just above.
        mPaint.getTextBounds("99", 0, 1, rect)//Y轴String计算宽度
        mAxisYW = rect.width() + axisYPaddingRight
        mAxisXH = rect.height() + axisXPaddingTop
    }

    /*保存状态，重建时恢复*/
    override fun onSaveInstanceState(): Parcelable {
        // Wraps the chart data together with the superclass state, so onRestoreInstanceState must
        // cast the state back to a Bundle and unwrap both keys.
        val bundle = Bundle()
        //保存坐标数据
        bundle.putParcelableArrayList("datas", mDatas)
        bundle.putParcelable("superData", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        //数据
        val datas: List<ChartPoint>? = bundle.getParcelableArrayList("datas")
        // The superclass gets back exactly the state it saved under its key.
        super.onRestoreInstanceState(bundle.getParcelable("superData"))
        //刷新UI
        if (datas != null) {
            //post 保证在 View 测量完毕后再设置数据
            post { setDatas(datas) }
        }
    }
    //endregion



    //region 对外设置数据入口
    fun setDatas(datas: List<ChartPoint>) {
        // The default path always animates, over 1000 ms.
        setDatasWithAnim(datas, 1000)
    }

    /**
     * 谨慎使用动画加载
     */
    fun setDatasWithAnim(datas: List<ChartPoint>, duration: Long) {
        // The view keeps its own list, so the caller can change theirs afterwards without
        // affecting the chart.
        mDatas.clear()
        mDatas.addAll(datas)
        calcAxisY()
        //开启动画
        mAnim?.cancel()
        if (duration <= 0) {
            mFraction = 1f
            // requestLayout reaches onMeasure, which recomputes the points at full height.
            requestLayout()
        } else {
            // Starting at 0 lays the first points on the baseline before the animator has produced
            // any frame.
            mFraction = 0f
            requestLayout()
            mAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = DecelerateInterpolator()
                this.duration = duration
                addUpdateListener {
                    // Only the points and paths are rebuilt each frame; the sizes from onMeasure
                    // stay valid, so invalidate is enough.
                    mFraction = it.animatedValue as Float
                    //根据比例重新计算点
                    calcDataPoint()
                    invalidate()
                }
            }.also {
                it.start()
            }
        }
    }
    //endregion



    //region y轴最大刻度
    private fun calcAxisY() {
        // Takes the largest value, starting from 0, so negative values never lower the scale.
        mAxisYMax = 0F
        for (i in mDatas) {
            if (i.min > mAxisYMax) {
                mAxisYMax = i.min.toFloat()//获取y轴最大刻度值
            }
        }
        //y轴最大刻度比最大值大一点
        mAxisYMax *= maxAxisYFraction
        // All-zero or empty data would leave 0, which would divide by zero in calcDataPoint; 1
        // keeps the points on the baseline.
        if (mAxisYMax == 0f) mAxisYMax = 1f
    }
    //endregion



    //region onMeasure
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The sizes, gradients and points all depend on the measured size, so they are rebuilt
        // here rather than in onDraw.
        mWidth = measuredWidth
        mHeight = measuredHeight
        //核心显示范围
        mAxisXW = mWidth - mAxisYW * 2
        mAxisYH = mHeight - mAxisXH * 2
        //画图范围在坐标轴上所占的间隔区间，即单位间隔   size取最小值 1 防止size=0 计算异常
        mXOff = mAxisXW / if (mDatas.size - 1 < 1) 1 else (mDatas.size - 1)
        mYOff = mAxisYH / if (mDatas.size - 1 < 1) 1 else (mDatas.size - 1)
        //垂直方向渐变
        dataLineGradientBg = LinearGradient(mWidth / 2f, mAxisXH, mWidth / 2f, mHeight - mAxisXH,
            dataLineColorBgStart, dataLineColorBgEnd, Shader.TileMode.MIRROR)
        //尺寸变化后在绘制时重新创建
        dataTextGradientBg = null
        //计算曲线数据点
        calcDataPoint()
    }
    //endregion



    //region 数据点
    private fun calcDataPoint() {
        // mFraction动画完成百分比,==1表示已完成, mAnim==null表示未进入动画模式
        val fraction = if (mAnim == null) 1f else mFraction
        mDataPoints.clear()
        for ((i, e) in mDatas.withIndex()) {
            //按单位间隔计算横坐标
            val x = mAxisYW + mXOff * i
            // 依比例绘制
            val min = e.min * fraction
            // Maps a value to a y inside the plot area, with larger values higher. Value 40,
            // maximum 54, height 500, top margin 30: (54 - 40) / 54 * 500 + 30 ≈ 159.6. A value of
            // 0 lands on the baseline.
            val y = (mAxisYMax - min) / mAxisYMax * mAxisYH + mAxisXH
            val currPoint = PointF(x, y)
            mDataPoints.add(currPoint)
        }
        //计算path
        calcDataPath()
    }
    //endregion



    //region 画曲线,在onMeasure()中计算
    private fun calcDataPath() {
        mDataPath.reset();mDataPathBg.reset()
        var lastX = 0f;var lastY = 0f;val size = mDataPoints.size
        // Each segment is a cubic curve from the previous point to the current one.
        for (i in 0 until size) {
            val currPoint = mDataPoints[i]
            val currX = currPoint.x;val currY = currPoint.y
            if (i == 0) {
                // 如果是第一个点则只需要移动到该点,不需要画线
                mDataPath.moveTo(currX, currY)
            } else {
                // 计算控制点
                val controlPontLastX = lastX + (mXOff * getCornerBendingDegree())
                val controlPontCurrX = currX - (mXOff * getCornerBendingDegree())
                // 画线
                mDataPath.cubicTo(controlPontLastX, lastY, controlPontCurrX, currY, currX, currY)
            }
            lastX = currX;lastY = currY
        }
        // With no points the fill path stays empty and draws nothing.
        if (!mDataPath.isEmpty) {
            mDataPathBg.set(mDataPath)
            // Closes the area by going down to the baseline under the last point, then left to the
            // first point's x, which is mAxisYW.
            mDataPathBg.lineTo(lastX, mAxisXH + mAxisYH)
            mDataPathBg.lineTo(mAxisYW, mAxisXH + mAxisYH)
            mDataPathBg.close()
        }
    }

    /**arc*/
    private fun getCornerBendingDegree(): Float {
        // Keeps the factor in 0..0.5; above 0.5 the control points of a segment would cross each
        // other.
        return when {
            cornerBendingDegree < 0 -> 0F
            cornerBendingDegree > 0.5f -> 0.5f
            else -> cornerBendingDegree
        }
    }
    //endregion



    //region onDraw
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without data neither the axis nor any labels are drawn.
        if (mDatas.isEmpty()) return
        drawAxis(canvas)
        drawData(canvas)
    }
    //endregion



    //region axis
    /**draw axis*/
    private fun drawAxis(canvas: Canvas) {
        drawAxisXLine(canvas) //X axis line
        drawAxisX(canvas) //X axis value
    }

    private fun drawAxisXLine(canvas: Canvas) {
        mPaint.apply {
            color = axisLineColor
            style = Paint.Style.STROKE
            strokeWidth = axisLineWidth
            // The axis line lies exactly on the plot baseline, because mHeight - mAxisXH equals
            // mAxisXH + mAxisYH.
            canvas.drawLine(mAxisYW, mHeight - mAxisXH, mWidth - mAxisYW, mHeight - mAxisXH, mPaint)
        }
    }

    private fun drawAxisX(canvas: Canvas) {
        mPaint.textSize = axisTextSize
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 0f
        // Each date is centred under its point's x, and its descent touches the bottom edge of the
        // view.
        mDatas.forEachIndexed { index, data ->
            if (index == mDatas.size - 1) {
                mPaint.color = axisTextColorCurr
                mPaint.typeface = Typeface.DEFAULT_BOLD
            } else {
                mPaint.color = axisTextColorDef
            }
            drawTextWithXCenterAndBottom(canvas, data.date, mAxisYW + mXOff * index, mHeight.toFloat())
            // The typeface is reset after every label, so only the last one is drawn bold.
            mPaint.typeface = Typeface.DEFAULT
        }
    }

    /**
     * The caller must set the paint's text size and typeface first, since both the measured width
     * and the metrics come from mPaint.
     */
    private fun drawTextWithXCenterAndBottom(canvas: Canvas, text: String, cX: Float, bBase: Float) {
        //将Text的水平中心移动到 cX处
        val xText = cX - mPaint.measureText(text) / 2
        //将blcText基线移动到到 bBase处，因为底部带拖报w,p，所以移动descent距离
        mPaint.getFontMetrics(mFm)
        // The baseline is raised by the descent, so letters that hang below the line end exactly
        // at bBase.
        val yBlcText = bBase - mFm.descent
        canvas.drawText(text, xText, yBlcText, mPaint)
    }
    //endregion



    //region data
    private fun drawData(canvas: Canvas) {
        // The order sets the layering: the fill goes under the curve, and markers and labels go on
        // top.
        drawDataBg(canvas)
        drawDataLine(canvas)
        drawDataDecor(canvas)
    }

    private fun drawDataBg(canvas: Canvas) {
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 0f
        mPaint.color = dataLineColorBgStart
        mPaint.shader = dataLineGradientBg
        canvas.drawPath(mDataPathBg, mPaint)
        // The shader is cleared so later fills use their plain colour.
        mPaint.shader = null
    }

    private fun drawDataLine(canvas: Canvas) {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = dataLineWidth
        mPaint.color = dataLineColor
        canvas.drawPath(mDataPath, mPaint)
    }

    private fun drawDataDecor(canvas: Canvas) {
        drawDataCircle(canvas)
        drawDataText(canvas)
    }

    private fun drawDataCircle(canvas: Canvas) {
        mPaint.style = Paint.Style.FILL
        // The radii are 1×, 2× and 3× the line width; with a 2 dp line that gives 2, 4 and 6 dp.
        val radTop = dataLineWidth * 2 / 2
        val radCenter = dataLineWidth * 4 / 2
        val radBottom = dataLineWidth * 6 / 2
        // Ordinary points get a white disc with a small coloured dot; the last point also gets an
        // outer ring and a different dot colour.
        mDataPoints.forEachIndexed { index, point ->
            if (index != mDataPoints.size - 1) {
                mPaint.color = dataPointCenterColor
                canvas.drawCircle(point.x, point.y, radCenter, mPaint)

                mPaint.color = dataPointTopColorDef
                canvas.drawCircle(point.x, point.y, radTop, mPaint)
            } else {
                mPaint.color = dataPointBottomColor
                canvas.drawCircle(point.x, point.y, radBottom, mPaint)

                mPaint.color = dataPointCenterColor
                canvas.drawCircle(point.x, point.y, radCenter, mPaint)

                mPaint.color = dataPointTopColorCurr
                canvas.drawCircle(point.x, point.y, radTop, mPaint)
            }
        }
    }

    private fun drawDataText(canvas: Canvas) {
        var textMarginBottom = dataTextMarginBottom
        mDataPoints.forEachIndexed { index, point ->
            val number = mDatas[index].min
            if (index != mDataPoints.size - 1) {
                val text = "${number}"
                mPaint.style = Paint.Style.FILL
                mPaint.strokeWidth = 0f
                mPaint.textSize = dataTextSizeDef
                mPaint.color = dataTextColorDef
                drawTextWithXCenterAndBottom(canvas, text, point.x, point.y - textMarginBottom)
            } else {
                // Only the last label carries the unit string resource and sits on a pill.
                val text = "$number${context.getString(R.string.com_minute)}"
                mPaint.style = Paint.Style.FILL
                mPaint.strokeWidth = 0f
                mPaint.textSize = dataTextSizeCurr
                val textWidth = mPaint.measureText(text)
                mPaint.getFontMetrics(mFm)
                val textHeight = mFm.descent - mFm.ascent
                val textCenterX = point.x
                mPaint.color = dataTextBgColorStart
                //背景底部与数据点的间距加上曲线宽度
                textMarginBottom += dataLineWidth * 2
                var maxDataLeft = textCenterX - textWidth / 2 - dataTextBgPaddingH
                var maxDataRight = textCenterX + textWidth / 2 + dataTextBgPaddingH
                //将背景的bottom移动到 p点上面一点
                val maxDataBottom = point.y - textMarginBottom
                val maxDataTop = maxDataBottom - textHeight - dataTextBgPaddingV * 2 //设置上下间距
                //右侧超出最小边距时整体左移
                val rightSpace = mWidth - maxDataRight
                if (rightSpace < dataTextMinPaddingToParent) {
                    maxDataRight -= dataTextMinPaddingToParent - rightSpace
                    maxDataLeft -= dataTextMinPaddingToParent - rightSpace
                }
                // The horizontal gradient spans the pill at the moment it was created and is
                // reused until the next onMeasure.
                if (dataTextGradientBg == null) {
                    dataTextGradientBg = LinearGradient(
                        maxDataLeft, 0f, maxDataRight, 0f, dataTextBgColorStart, dataTextBgColorEnd, Shader.TileMode.MIRROR)
                }
                mPaint.shader = dataTextGradientBg
                canvas.drawRoundRect(maxDataLeft, maxDataTop, maxDataRight, maxDataBottom,
                    dataTextBgRadius, dataTextBgRadius, mPaint)
                mPaint.shader = null
                mPaint.style = Paint.Style.FILL
                mPaint.color = dataTextColorCurr
                // The text is centred in the pill, which may have been shifted, and sits above the
                // bottom padding.
                drawTextWithXCenterAndBottom(canvas, text, (maxDataRight + maxDataLeft) / 2, maxDataBottom - dataTextBgPaddingV)
            }
        }
    }
    //endregion





    //region inner class
    /**
     *@param date:日期yyyy-MM-dd
     */
    data class ChartPoint(val date: String = "", val min: Int = 0) : Parcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them; a null string becomes an
         * empty one.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(date)
            parcel.writeInt(min)
        }

        /**
         * No special contents such as file descriptors, so the flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ChartPoint> {
            override fun createFromParcel(parcel: Parcel): ChartPoint {
                return ChartPoint(parcel)
            }

            /**
             * Returns an array of nulls, which the framework fills with the objects it creates.
             */
            override fun newArray(size: Int): Array<ChartPoint?> {
                return arrayOfNulls(size)
            }
        }
    }
    //endregion
}
