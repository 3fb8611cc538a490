/*
 * A horizontally scrollable line chart of scores over dates. Points sit one pointSpacing apart,
 * and each height is scaled against maxScore; the chart draws dashed vertical grid lines, a
 * gradient-filled area under the polyline, dots with score labels and date labels along the
 * bottom. Dashed horizontal lines for the target and national scores stay fixed while the content
 * scrolls. setData stores the points and requests layout, onSizeChanged derives pointSpacing and
 * viewHeight (all drawing depends on both), and onLayout jumps scrollX once to the end or to the
 * selected date. Drags change scrollX directly, while flings run the OverScroller, which
 * computeScroll polls on each frame.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.annotation.ColorInt
import androidx.core.graphics.withTranslation

import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSp

/**
 * AI测试 历史分数列表
 */
class AIScoreLineChartView2 : View {
    /**
     * Stays 0 until onSizeChanged runs, so x positions collapse to horizontalSpace before the
     * first size pass.
     */
    private var pointSpacing = 0f
    /**
     * The chart's own content offset in px. onDraw applies it by translating the canvas by
     * -scrollX, and gestures and flings keep it within 0..(content width - view width).
     */
    private var scrollX = 0f
    private var scorePoints: List<ScorePoint> = emptyList()
    /**
     * Always at least 1 after setData, so getDrawY never divides by zero.
     */
    private var maxScore = 100
    private val pointRadius = getDpFloat(5f)
    private val smallPointRadius = getDpFloat(3f)
    private val horizontalSpace = getDpFloat(27f)
    private val pointTextSpace = getDpFloat(6f)
    private val bottomLineSpace = getDpFloat(30f)
    private val lineSpace = getDpFloat(16f)
    /**
     * Drawable height (view height minus pointRadius), matching the pointRadius downward shift
     * applied in onDraw.
     */
    private var viewHeight = 0f
    private var targetInstitutionScore = 0 //目标校院校分数
    private var nationalLineScore = 0 //国家线分数
    /**
     * Compared with ScorePoint.dateName, both for the initial scroll target and for the
     * highlighted point.
     */
    private var selectDate = ""
    /**
     * Shared dashed paint (10 px dash, 10 px gap) for both reference lines; onDraw sets its color
     * just before each line.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(1f)
        isAntiAlias = true
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }

    /**
     * Runs fling animations only; drags write scrollX directly.
     */
    private val scroller: OverScroller = OverScroller(context)
    private val gestureDetector = GestureDetector(
        context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                //请求父布局不拦截Touch事件（还有拦截Touch事件的机会）
                parent?.requestDisallowInterceptTouchEvent(true)
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and scrolls the content further right.
                scrollX += distanceX
                // When the content is narrower than the view, maxScroll is 0 and the chart cannot
                // move.
                val maxScroll = (getContentWidth() - width).coerceAtLeast(0)
                scrollX = scrollX.coerceIn(0f, maxScroll.toFloat())
                invalidate()
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                // Touching down stops a running fling at its current position. Returning true lets
                // the detector go on to deliver scroll and fling events.
                scroller.abortAnimation()
                return true
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                val maxScroll = (getContentWidth() - width).coerceAtLeast(0)
                // The velocity is negated because a leftward swipe (negative velocity) must
                // increase scrollX. The bounds 0..maxScroll keep the fling inside the content.
                scroller.fling(
                    scrollX.toInt(), 0, -velocityX.toInt(), 0,
                    0, maxScroll, 0, 0
                )
                invalidate()
                return true
            }
        }
    )

    /**
     * Consumed by the first onLayout that has data; it stays true while the list is empty.
     */
    private var shouldScrollToEnd = true
    private var primaryColor = Color.parseColor("#2F95FF")

    // 初始化画笔
    private val yLinePaint = Paint().apply {
        color = Color.parseColor("#FFD3D3D3")// 灰色
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(0.5f) // 线宽
        isAntiAlias = true
        pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 0f) // 虚线：10px线段，20px空白
    }

    // 数据点画笔
    private val pointPaint = Paint().apply {
        color = primaryColor
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val smallPointPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val linePaint = Paint().apply {
        color = Color.parseColor("#A1CFFF")
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(2f)
        isAntiAlias = true
    }
    private val lineAreaPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val pointTextPaint = Paint().apply {
        color = primaryColor
        isAntiAlias = true
        textSize = getSp(12).toFloat()
        textAlign = Paint.Align.CENTER // 居中对齐
    }
    private val textPaint = Paint().apply {
        color = Color.parseColor("#7B7B7B")// 文本颜色
        textSize = getSp(11).toFloat() // 字体大小
        isAntiAlias = true
        textAlign = Paint.Align.CENTER // 居中对齐
    }

    private val path = Path()
    private val fillPath = Path()
    private var fillGradientColors = intArrayOf(
        Color.parseColor("#332F95FF"),
        Color.parseColor("#00FFFFFF")
    )

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Takes effect only at the next layout that has points, because onLayout reads and clears the
     * flag there.
     */
    fun setShouldScrollToEnd(shouldScroll: Boolean): AIScoreLineChartView2 {
        this.shouldScrollToEnd = shouldScroll
        return this;
    }

    /**
     * 设置主色
     */
    fun setPrimaryColor(@ColorInt color: Int): AIScoreLineChartView2 {
        // pointPaint and pointTextPaint are recolored from primaryColor on every draw, so the new
        // color reaches them at the next redraw.
        this.linePaint.color = color
        this.primaryColor = color
        return this;
    }

    fun setData(points: List<ScorePoint>, maxSource: Int): AIScoreLineChartView2 {
        // Passes 0 for both reference scores, and onDraw skips any reference line whose score is
        // not above 0.
        setData(points, 0, 0, maxSource)
        return this;
    }

    /**
     * Null becomes an empty string, which onLayout treats as no selection. The highlight shows at
     * the next redraw.
     */
    fun selectDate(date: String?) {
        this.selectDate = date ?: ""
    }

    fun setData(
        points: List<ScorePoint>,
        targetInstitutionScore: Int,//目标院校分数
        nationalLineScore: Int,//国家线
        maxSource: Int
    ) {
        this.scorePoints = points
        // For example, maxSource 80 with a top score of 95 gives 95, while an empty list with
        // maxSource 0 gives 1.
        this.maxScore = maxOf(
            maxSource,
            points.maxOfOrNull { it.score } ?: 0,
            1
        )
        this.targetInstitutionScore = targetInstitutionScore
        this.nationalLineScore = nationalLineScore
        // Scroll resets to 0 here; onLayout then moves it only if shouldScrollToEnd is still set.
        this.scrollX = 0f
        requestLayout() // 触发重新测量
        invalidate()    // 触发重绘
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (shouldScrollToEnd && scorePoints.isNotEmpty()) {
            shouldScrollToEnd = false

            // 将滚动位置直接设置到末尾（或选中的日期处），避免动画
            // 根据内容总宽度和控件宽度动态计算最大滚动距离
            var targetScrollX = (getContentWidth() - width).coerceAtLeast(0).toFloat()
            val selectIndex = scorePoints.indexOfFirst { it.dateName == selectDate }
            if (selectDate.isNotEmpty() && selectIndex >= 0) {
                // Places the selected point horizontalSpace from the right edge. For index 3,
                // spacing 100, horizontalSpace 81 and width 1000: 300 + 162 - 1000 = -538, which
                // clamps to 0; the result never exceeds the end position.
                targetScrollX = (selectIndex * pointSpacing + horizontalSpace + horizontalSpace - width)
                    .coerceIn(0f, targetScrollX)
            }
            scrollX = targetScrollX
            scroller.forceFinished(true) // 中断正在进行的滚动动画
            invalidate() // 立即更新
        }
    }

    // 测量并返回内容的总宽度
    private fun getContentWidth(): Int {
        // Content width is the left margin, plus the gaps between points, plus half of the widest
        // date label so the last centered label fits. For 10 points, spacing 100, margin 81 and a
        // 60 px widest label: 81 + 900 + 30 = 1011.
        val totalWidth = horizontalSpace
        val spaceCount = scorePoints.size - 1
        val spaceWidth = spaceCount * pointSpacing
        // An empty list returns 0 here, before the width can be computed from a gap count of -1.
        val index = scorePoints.maxByOrNull { textPaint.measureText(it.date) } ?: return 0
        val maxTextSize = textPaint.measureText(index.date) / 2
        return (totalWidth + spaceWidth + maxTextSize).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reference lines are drawn before the translation, so they span the visible width and do
        // not scroll.
        if (targetInstitutionScore > 0) {
            // 绘制参考线（水平线）
            paint.color = 0xFFF86E2A.toInt() // 参考线颜色
            val y = getDrawY(targetInstitutionScore) + pointRadius
            canvas.drawLine(lineSpace, y, width - lineSpace, y, paint)
        }

        if (nationalLineScore > 0) {
            //绘制国家线
            val y = getDrawY(nationalLineScore) + pointRadius
            paint.color = 0xFF37C43B.toInt() // 参考线颜色
            canvas.drawLine(lineSpace, y, width - lineSpace, y, paint)
        }

        // With no points, only the reference lines are drawn.
        if (scorePoints.isEmpty()) return

        // Shifts content left by the scroll offset and down by pointRadius so dots at the top
        // score are not clipped. Grid, area and line are drawn first so the dots and labels sit on
        // top.
        canvas.withTranslation(-scrollX, pointRadius) {
            drawGrid(canvas)
            drawLine(canvas)
            // 在顶部绘制标签
            drawPointsAndLabels(canvas)
        }
    }

    /**
     * Draws only the grid lines whose index falls in the range estimated from scrollX /
     * pointSpacing and (scrollX + width) / pointSpacing, each running from the baseline up to
     * pointRadius.
     */
    private fun drawGrid(canvas: Canvas) {

        // --- 性能优化：计算可见范围 ---
        // 根据当前滚动位置（scrollX）和控件宽度（width），计算出哪些点是可见的
        // 计算可见区域的起始点索引
        val firstVisibleItemIndex = (scrollX / pointSpacing).toInt().coerceAtLeast(0)
        // 计算可见区域的结束点索引
        val lastVisibleItemIndex = ((scrollX + width) / pointSpacing).toInt()
            .coerceAtMost(scorePoints.size - 1)
        // --- 性能优化结束 ---

        for (i in firstVisibleItemIndex..lastVisibleItemIndex) {
            val pointX = horizontalSpace + i * pointSpacing
            // 使用视觉网格起点绘制
            canvas.drawLine(pointX, viewHeight - bottomLineSpace, pointX, pointRadius, yLinePaint)
        }
    }

    private fun drawLine(canvas: Canvas) {
        if (scorePoints.isEmpty()) return
        // Both paths are reused fields, so they must be reset before each rebuild.
        path.reset()
        fillPath.reset()

        // 填充区域的底部基线
        val fillBottomY = viewHeight - bottomLineSpace

        // fillPath starts at the baseline below the first point, rises to it, follows the same
        // vertices as the line, then drops to the baseline below the last point and closes.
        scorePoints.forEachIndexed { index, point ->
            val x = horizontalSpace + index * pointSpacing
            val y = getDrawY(point.score)
            if (index == 0) {
                path.moveTo(x, y)
                // 从填充区域的底部左角开始
                fillPath.moveTo(x, fillBottomY)
                fillPath.lineTo(x, y)
            } else {
                path.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
        }
        // 闭合填充路径，到填充区域的底部右角
        val lastX = horizontalSpace + (scorePoints.size - 1) * pointSpacing
        fillPath.lineTo(lastX, fillBottomY)
        fillPath.close()

        // Rebuilds the gradient on every draw, so color or height changes apply to the fill.
        updateFillShader()

        // The fill is drawn before the stroke so the line stays visible above the area.
        canvas.drawPath(fillPath, lineAreaPaint)
        canvas.drawPath(path, linePaint)
    }

    private fun drawPointsAndLabels(canvas: Canvas) {
        scorePoints.forEachIndexed { index, score ->
            val x = horizontalSpace + index * pointSpacing
            val y = getDrawY(score.score)

            // A selected point gets larger circles (7dp/5dp), a white outer circle, and the
            // selection color for its inner circle and label.
            val isSelected = selectDate == score.dateName
            pointPaint.color = if (isSelected) Color.WHITE else primaryColor
            smallPointPaint.color = if (isSelected) Color.parseColor("#FFBE3CFF") else Color.WHITE
            pointTextPaint.color = if (isSelected) Color.parseColor("#FFBE3CFF") else primaryColor
            if (isSelected) {
                canvas.drawCircle(x, y, getDpFloat(7f), pointPaint)
                canvas.drawCircle(x, y, getDpFloat(5f), smallPointPaint)
            } else {
                canvas.drawCircle(x, y, pointRadius, pointPaint)
                canvas.drawCircle(x, y, smallPointRadius, smallPointPaint)
            }
            // 绘制分数
            // 检查下一个点的分数是否比当前点高
            val isPeakOrValley = score.score < (scorePoints.getOrNull(index + 1)?.score ?: 0)

            // The label goes below the point when the next score is higher, and above otherwise.
            // For the last point the next score counts as 0, so its label goes above unless its
            // score is negative.
            var pointTextY = if (isPeakOrValley) {
                // 下一个点更高：标签在下方
                y + pointTextSpace + pointTextPaint.textSize
            } else {
                // 否则：标签在上方
                y - pointTextSpace - pointTextPaint.getTextSize() + pointTextPaint.fontMetrics.bottom
            }
            // 避免文本在网格线之外
            if (pointTextY < 20f) {
                // A label that would land within 20 px of the top moves below the point.
                pointTextY = y + pointTextSpace + pointTextPaint.textSize
            }
            // A label within 20 px of the baseline moves above the point. This check runs second,
            // so it wins when both apply.
            if (pointTextY > viewHeight - bottomLineSpace - 20f) {
                pointTextY =
                    y - pointTextSpace - pointTextPaint.textSize + pointTextPaint.fontMetrics.bottom
            }

            // Labels use centered text, so x is the point's x.
            canvas.drawText(score.score.toString(), x, pointTextY, pointTextPaint)

            // 绘制日期
            canvas.drawText(score.date, x, viewHeight - textPaint.textSize, textPaint)
        }
    }

    private fun getDrawY(score: Int): Float {
        // Maps score 0 to the baseline and maxScore to the top. With a height of 200,
        // bottomLineSpace 30 and maxScore 100, a score of 60 gives 170 * 40 / 100 = 68.
        return (viewHeight - bottomLineSpace) * (maxScore - score) / maxScore
    }

    /**
     * 设置曲线下方区域的渐变填充颜色
     */
    fun setFillGradientColors(@ColorInt startColor: Int, @ColorInt endColor: Int): AIScoreLineChartView2 {
        // The first color is applied at the top (pointRadius) and the second at the baseline.
        this.fillGradientColors = intArrayOf(startColor, endColor)
        updateFillShader()
        invalidate()
        return this
    }

    /**
     * 设置曲线下方区域的渐变填充颜色，颜色顺序从顶部到底部
     */
    fun setFillGradientColors(@ColorInt colors: IntArray): AIScoreLineChartView2 {
        require(colors.size >= 2) { "fill gradient colors must contain at least 2 colors" }
        // Stores a copy, so later changes to the caller's array do not alter the fill. With null
        // positions, LinearGradient spaces the colors evenly.
        this.fillGradientColors = colors.copyOf()
        updateFillShader()
        invalidate()
        return this
    }

    private fun updateFillShader() {
        // Before the first size pass there is no height to span, so the shader is left unset until
        // onSizeChanged calls this again.
        if (viewHeight <= 0f) return
        lineAreaPaint.shader = LinearGradient(
            0f,
            pointRadius,
            0f,
            viewHeight - bottomLineSpace,
            fillGradientColors,
            null,
            Shader.TileMode.CLAMP
        )
    }

    // 将事件处理委托给 GestureDetector
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always returning true keeps the rest of the gesture stream coming to this view after
        // ACTION_DOWN.
        gestureDetector.onTouchEvent(event)
        return true // 必须返回 true 来消费事件
    }

    override fun computeScroll() {
        // The framework calls this during drawing. Each step copies the fling position and
        // invalidates again, so the fling runs frame by frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.currX.toFloat()
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, w = 1080 with a 27dp margin of 81 px gives (1080 - 162) / 7 ≈ 131 px
        // between points.
        super.onSizeChanged(w, h, oldw, oldh)
        // 基于实际测量宽度 'w' 重新计算 pointSpacing。View总宽度 - 左侧总空间 ===> 以值布局最大7个来计算间隔
        pointSpacing = (w - horizontalSpace * 2) / 7
        viewHeight = (h - pointRadius);
        // The shader depends on viewHeight, so it must be rebuilt after that value changes.
        updateFillShader()

    }
}
