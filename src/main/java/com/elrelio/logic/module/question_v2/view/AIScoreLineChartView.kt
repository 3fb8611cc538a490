/*
 * Draws a horizontally scrollable line chart of scores with dated x-axis labels, a gradient-filled
 * area under the line, and optional dashed threshold lines for two reference scores. setData
 * stores points and the y-axis maximum, onSizeChanged derives the column spacing and drawable
 * height, and onDraw renders everything shifted left by scrollOffsetX. Touches go through a
 * GestureDetector: drags change scrollOffsetX directly, while flings run an OverScroller that
 * computeScroll reads each frame. scrollOffsetX is kept within zero and contentWidth minus the
 * view width.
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
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSp
import kotlin.math.max

class AIScoreLineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 数据

    private var scorePoints: List<ScorePoint> = emptyList()
    private var nationalLineScore: Int = 0
    private var targetInstitutionScore: Int = 0
    /**
     * Top of the y-axis; setData keeps it at least 1, so getDrawY never divides by zero after data
     * is set.
     */
    private var maxScore: Int = 100
    private val pointRadius = 5f.getDpFloat()
    private val smallPointRadius = 3f.getDpFloat()
    private val horizontalSpace = 27f.getDpFloat()
    private val pointTextSpace = 6f.getDpFloat()
    private val bottomLineSpace = 30f.getDpFloat()
    private val lineSpace = 16f.getDpFloat()
    /**
     * Set in onSizeChanged so that eight columns fit the visible width between the two
     * horizontalSpace margins.
     */
    private var pointSpacing = 0f
    /**
     * View height minus pointRadius, because onDraw shifts the chart down by pointRadius so the
     * topmost circle is not clipped.
     */
    private var viewHeight = 0f
    /**
     * Cleared after the first layout that has data, so later layouts keep the user's scroll
     * position.
     */
    private var shouldScrollToEnd = true
    /**
     * Distance scrolled in pixels; 0 shows the first point at the left edge.
     */
    private var scrollOffsetX = 0f

    // 画笔
    private val yLinePaint = Paint().apply {
        color = Color.parseColor("#FFD3D3D3")
        style = Paint.Style.STROKE
        strokeWidth = 0.5f.getDpFloat()
        isAntiAlias = true
        pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 0f)
    }
    private val pointPaint = Paint().apply {
        color = Color.parseColor("#2F95FF")
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val smallPointPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val pointTextPaint = Paint().apply {
        color = Color.parseColor("#2F95FF")
        isAntiAlias = true
        textSize = 12.getSp().toFloat()
        textAlign = Paint.Align.CENTER
    }
    private val linePaint = Paint().apply {
        color = Color.parseColor("#A1CFFF")
        style = Paint.Style.STROKE
        strokeWidth = 2f.getDpFloat()
        isAntiAlias = true
    }
    private val lineAreaPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val textPaint = Paint().apply {
        color = Color.parseColor("#7B7B7B")
        textSize = 11.getSp().toFloat()
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }

    /**
     * Shared by both threshold lines; onDraw sets its colour before each line.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f.getDpFloat()
        isAntiAlias = true
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }

    private val scroller = OverScroller(context)
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Stops any running fling, and returns true so the detector keeps receiving the rest of
        // the gesture.
        override fun onDown(e: MotionEvent): Boolean {
            scroller.abortAnimation()
            return true
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Stops a scrolling parent from taking over a horizontal drag.
            parent?.requestDisallowInterceptTouchEvent(true)
            // distanceX is positive when the finger moves left, which reveals later points.
            scrollOffsetX += distanceX
            val maxScroll = (contentWidth - width).coerceAtLeast(0)
            scrollOffsetX = scrollOffsetX.coerceIn(0f, maxScroll.toFloat())
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val maxScroll = (contentWidth - width).coerceAtLeast(0)
            scroller.fling(
                scrollOffsetX.toInt(),
                0,
                -velocityX.toInt(),
                0,
                0,
                maxScroll,
                0,
                0
            )
            invalidate()
            return true
        }
    })

    private val path = Path()
    private val fillPath = Path()
    private var fillGradientColors = intArrayOf(Color.parseColor("#332F95FF"), Color.parseColor("#00FFFFFF"))


    fun setPrimaryColor(color: Int) = apply {
        linePaint.color = color
        pointPaint.color = color
        pointTextPaint.color = color
    }

    // 设置数据
    fun setData(points: List<ScorePoint>, maxSource: Int) {
        this.setData(points, 0, 0, maxSource)
    }

    fun setData(
        points: List<ScorePoint>,
        targetInstitutionScore: Int,
        nationalLineScore: Int,
        maxSource: Int
    ) {
        this.scorePoints = points
        // For example, maxSource 100 with scores up to 120 gives 120, and an empty list with
        // maxSource 0 gives 1.
        this.maxScore = max(maxSource, max(points.map { it.score }.maxOrNull() ?: 0, 1))
        this.targetInstitutionScore = targetInstitutionScore
        this.nationalLineScore = nationalLineScore
        this.scrollOffsetX = 0f
        requestLayout()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (shouldScrollToEnd && scorePoints.isNotEmpty()) {
            shouldScrollToEnd = false

            // Parks the scroller at the end with zero distance and duration, so a later
            // computeScroll read of currX keeps this offset.
            val maxScroll = (contentWidth - width).coerceAtLeast(0)
            scrollOffsetX = maxScroll.toFloat()
            scroller.forceFinished(true)
            scroller.startScroll(maxScroll, 0, 0, 0, 0)
            invalidate()
        }
    }

    private val contentWidth: Int
        get() {
            if (scorePoints.isEmpty()) return 0
            // For example, with horizontalSpace 81px, spacing 131px and 10 points, this is 81 + 9
            // × 131 plus half of the widest date label, so the last label fits inside the content.
            val width = horizontalSpace + (scorePoints.size - 1) * pointSpacing +
                    scorePoints.maxOf { textPaint.measureText(it.date) } / 2f
            return width.toInt()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Threshold lines are drawn before the translate, so they stay fixed while the points
        // scroll; a score of 0 or less hides a line.
        if (targetInstitutionScore > 0) {
            paint.color = Color.parseColor("#FFF86E2A")
            val y = getDrawY(targetInstitutionScore) + pointRadius
            canvas.drawLine(lineSpace, y, width - lineSpace, y, paint)
        }

        if (nationalLineScore > 0) {
            val y = getDrawY(nationalLineScore) + pointRadius
            paint.color = Color.parseColor("#FF37C43B")
            canvas.drawLine(lineSpace, y, width - lineSpace, y, paint)
        }

        if (scorePoints.isEmpty()) return

        val scrollX = -scrollOffsetX
        val scrollY = pointRadius
        val saveCount = canvas.save()
        // Every later step draws in content coordinates, and restoreToCount in finally undoes the
        // shift even if a draw call throws.
        canvas.translate(scrollX, scrollY)
        try {
            drawGrid(canvas)
            drawLine(canvas)
            drawPointsAndLabels(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }

    }

    private fun drawGrid(canvas: Canvas) {
        // Only the visible columns are drawn; for example, offset 262 with spacing 131 starts at
        // column 2.
        val startIndex = (scrollOffsetX / pointSpacing).toInt().coerceAtLeast(0)
        val endIndex = ((scrollOffsetX + width) / pointSpacing).toInt().coerceAtMost(scorePoints.size - 1)
        for (i in startIndex..endIndex) {
            val x = horizontalSpace + i * pointSpacing
            canvas.drawLine(x, viewHeight - bottomLineSpace, x, pointRadius, yLinePaint)
        }
    }

    private fun drawLine(canvas: Canvas) {
        if (scorePoints.isEmpty()) return
        path.reset()
        fillPath.reset()

        val bottomLineY = viewHeight - bottomLineSpace
        scorePoints.forEachIndexed { i, scorePoint ->
            val x = horizontalSpace + i * pointSpacing
            val y = getDrawY(scorePoint.score)
            if (i == 0) {
                path.moveTo(x, y)
                // The fill path starts on the bottom axis, rises to the first point, follows the
                // line, and drops back to the axis at the last x before close, so it covers the
                // area under the line.
                fillPath.moveTo(x, bottomLineY)
                fillPath.lineTo(x, y)
            } else {
                path.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
        }

        val lastX = horizontalSpace + (scorePoints.size - 1) * pointSpacing
        fillPath.lineTo(lastX, bottomLineY)
        fillPath.close()

        // Rebuilds the gradient before each fill so it spans the current drawable height.
        updateFillShader()
        canvas.drawPath(fillPath, lineAreaPaint)
        canvas.drawPath(path, linePaint)
    }

    private fun drawPointsAndLabels(canvas: Canvas) {
        scorePoints.forEachIndexed { i, scorePoint ->
            val preIndex = i + 1
            val x = horizontalSpace + i * pointSpacing
            val y = getDrawY(scorePoint.score)
            canvas.drawCircle(x, y, pointRadius, pointPaint)
            canvas.drawCircle(x, y, smallPointRadius, smallPointPaint)
            // When the next point is higher, the label goes below the point so it does not cross
            // the rising line; the last point has no next point, which is treated as 0.
            val textY = if (scorePoint.score < (scorePoints.getOrNull(preIndex)?.score ?: 0)) {
                y + pointTextSpace + pointTextPaint.textSize
            } else {
                (y - pointTextSpace - pointTextPaint.textSize + pointTextPaint.fontMetrics.bottom)
            }
            var drawTextY = textY
            // A label that would sit within 20px of the top moves below the point. A label within
            // 20px of the bottom axis moves above it, and this second check wins.
            if (drawTextY < 20f) {
                drawTextY = y + pointTextSpace + pointTextPaint.textSize
            }
            if (drawTextY > viewHeight - bottomLineSpace - 20f) {
                drawTextY = (y - pointTextSpace - pointTextPaint.textSize + pointTextPaint.fontMetrics.bottom)
            }
            canvas.drawText(scorePoint.score.toString(), x, drawTextY, pointTextPaint)
            // Date labels sit on a fixed baseline near the bottom, under the axis.
            canvas.drawText(scorePoint.date, x, viewHeight - textPaint.textSize, textPaint)
        }
    }

    private fun getDrawY(score: Int): Float {
        // Maps maxScore to y 0 and 0 to the bottom axis; for example, maxScore 100, score 75 and
        // 200px of drawable height give y 50.
        return (maxScore - score) * (viewHeight - bottomLineSpace) / maxScore
    }

    fun setFillGradientColors(startColor: Int, endColor: Int): AIScoreLineChartView = apply {
        fillGradientColors = intArrayOf(startColor, endColor)
        updateFillShader()
        invalidate()
    }

    fun setFillGradientColors(colors: IntArray): AIScoreLineChartView = apply {
        require(colors.size >= 2) { "fill gradient colors must contain at least 2 colors" }
        // The array is copied, so later changes to the caller's array do not affect the gradient.
        fillGradientColors = colors.copyOf()
        updateFillShader()
        invalidate()
    }

    fun setShouldScrollToEnd(shouldScroll: Boolean) = apply {
        shouldScrollToEnd = shouldScroll
    }

    private fun updateFillShader() {
        // Before the first onSizeChanged there is no height to span, so the shader is set later by
        // onSizeChanged.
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

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Always returns true so the view keeps getting the whole gesture.
        return true
    }

    override fun computeScroll() {
        // Runs each frame while a fling is active, and invalidates so drawing continues until the
        // scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffsetX = scroller.currX.toFloat()
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, a 1080px width with a 81px horizontalSpace gives (1080 − 162) / 7 ≈ 131px
        // between points.
        pointSpacing = (w - (horizontalSpace * 2)) / 7
        viewHeight = h - pointRadius

        updateFillShader()
    }
}
