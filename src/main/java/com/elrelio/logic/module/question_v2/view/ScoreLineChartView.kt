/*
 * Draws a horizontally scrollable score history. Each ScorePoint becomes a dot with its score
 * above or below it and its date at the bottom; the dots are joined by a polyline over dashed
 * vertical grid lines, with up to three fixed dashed reference lines across the width. setData
 * stores the series and flags a jump to the end, which onLayout performs once the width is known.
 * onSizeChanged derives the point spacing and plot height that getDrawY and every draw step rely
 * on. Drags change the shared scrollX directly, flings go through the OverScroller and are read
 * back in computeScroll, and onDraw shifts the canvas by -scrollX so only the series scrolls.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSpFloat

class ScoreLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val yLinePaint = Paint().apply {
        color = Color.parseColor("#FFD3D3D3")
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(0.5f)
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
        textSize = getSpFloat(12)
        textAlign = Paint.Align.CENTER
    }

    private val linePaint = Paint().apply {
        color = Color.parseColor("#A1CFFF")
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(3f)
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        color = Color.parseColor("#7B7B7B")
        textSize = getSpFloat(11)
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }


    /**
     * List index alone sets each point's x position; nothing is sorted, so callers supply the
     * display order.
     */
    private var scorePoints = listOf<ScorePoint>()

    /**
     * Score drawn at the top of the plot; getDrawY divides by it.
     */
    private var maxScore = 100 // 最大分

    // 点的半径
    private val pointRadius = getDpFloat(5f)
    private val smallPointRadius = getDpFloat(3f)

    // 每个点的水平间距
    private var pointSpacing = 0f

    // 水平边距
    private val horizontalSpace = getDpFloat(27f)

    // 点和文字之间的间距
    private val pointTextSpace = getDpFloat(6f)

    // 底部间距
    private val bottomLineSpace = getDpFloat(30f)

    //左右空间
    private val lineSpace = getDpFloat(16f)

    //水平滚动的偏移量
    private var scrollX = 0f

    /**
     * Reference scores; a value of 0 or less hides that line.
     */
    private var targetInstitutionScore = 0
    private var nationalLineScore = 0
    private var aimScore = 0


    /**
     * Plot height below the pointRadius top offset, set in onSizeChanged and zero until then.
     */
    private var viewHeight = 0f

    /**
     * Shared by the three reference lines; onDraw sets its color before each one.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = getDpFloat(1f)
        isAntiAlias = true
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }

    private val scroller = OverScroller(context)
    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // Stops the parent from intercepting, so a horizontal drag inside a scrolling
                // container moves the chart.
                parent?.requestDisallowInterceptTouchEvent(true)
                // distanceX is positive when the finger moves left, which advances toward later
                // points.
                scrollX += distanceX
                // With contentWidth 1311 and width 1080 the offset is clamped to 0..231; content
                // narrower than the view gives 0..0 and no scrolling.
                val maxScrollX = (contentWidth - width).coerceAtLeast(0)
                scrollX = scrollX.coerceIn(0f, maxScrollX.toFloat())
                invalidate()
                return true
            }

            // Returning true is required for the detector to deliver the later scroll and fling
            // events; aborting stops a running fling under the finger.
            override fun onDown(e: MotionEvent): Boolean {
                scroller.abortAnimation()
                return true
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                val maxScroll = (contentWidth - width).coerceAtLeast(0)
                // Velocity is negated because scrollX moves opposite to the finger, and the bounds
                // match the drag clamp; computeScroll then reads the position each frame.
                scroller.fling(
                    scrollX.toInt(),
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

    /**
     * Set by setData so the next layout jumps to the newest points; it is consumed once.
     */
    private var shouldScrollToEnd = false

    /**
     * 内容总宽度
     */
    private val contentWidth: Int
        get() = (scorePoints.size * pointSpacing).toInt()

    /**
     * 设置数据
     */
    fun setData(points: List<ScorePoint>, targetInstitutionScore: Int, nationalLineScore: Int, maxSource: Int, aimScore: Int) {
        this.scorePoints = points
        this.maxScore = maxSource
        this.targetInstitutionScore = targetInstitutionScore
        this.nationalLineScore = nationalLineScore
        this.aimScore = aimScore
        scrollX = 0f
        // The jump to the end waits for onLayout because contentWidth depends on pointSpacing,
        // which needs the measured width.
        shouldScrollToEnd = true
        requestLayout()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // With an empty list the flag stays set until data arrives.
        if (shouldScrollToEnd && scorePoints.isNotEmpty()) {
            shouldScrollToEnd = false
            val maxScroll = (contentWidth - width).coerceAtLeast(0)
            scrollX = maxScroll.toFloat()
            scroller.forceFinished(true)
            // A zero-length startScroll parks the scroller at the end, so a later computeScroll
            // does not pull scrollX back to an old position.
            scroller.startScroll(maxScroll, 0, 0, 0, 0)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 应用垂直偏移
        val translateY = pointRadius

        // 保存画布状态，然后应用偏移
        val saveCount = canvas.save()
        // Only grid, line, points and labels are translated; the pointRadius shift keeps a
        // top-score dot from being clipped.
        canvas.translate(-scrollX, translateY)
        try {
            drawGrid(canvas)
            drawLine(canvas)
            drawPointsAndLabels(canvas)
        } finally {
            // 恢复画布状态
            canvas.restoreToCount(saveCount)
        }
        // Drawn after the restore, so the reference lines stay fixed while the series scrolls, and
        // they span the width minus lineSpace on each side.
        if (nationalLineScore > 0) {
            val nationalLineY = getDrawY(nationalLineScore) + translateY
            paint.color = Color.parseColor("#FF37C43B")
            canvas.drawLine(lineSpace, nationalLineY, width - lineSpace, nationalLineY, paint)
        }
        if (targetInstitutionScore > 0) {
            paint.color = Color.parseColor("#FFF86E2A")
            val targetInstitutionScoreY = getDrawY(targetInstitutionScore) + translateY
            canvas.drawLine(
                lineSpace,
                targetInstitutionScoreY,
                width - lineSpace,
                targetInstitutionScoreY,
                paint
            )
        }

        if (aimScore > 0){
            val aimLineY = getDrawY(aimScore) + translateY
            paint.color = Color.parseColor("#FF7D73FF")
            canvas.drawLine(lineSpace, aimLineY, width - lineSpace, aimLineY, paint)
        }

    }

    /**
     * 绘制网格
     */
    private fun drawGrid(canvas: Canvas) {
        // Only indices whose x falls in the window are drawn; for example, scrollX 231 and spacing
        // 131.1 give a first index of 1. An empty list makes the last index -1, and the loop does
        // nothing.
        val firstVisibleIndex = (scrollX / pointSpacing).toInt().coerceAtLeast(0)
        val lastVisibleIndex = ((scrollX + width) / pointSpacing).toInt()
            .coerceAtMost(scorePoints.size - 1)
        for (i in firstVisibleIndex..lastVisibleIndex) {
            val x = horizontalSpace + (i * pointSpacing)
            // Each grid line runs from the zero-score baseline up to pointRadius.
            val y = viewHeight - bottomLineSpace
            val y1 = pointRadius
            canvas.drawLine(x, y, x, y1, yLinePaint)
        }
    }

    /**
     * 绘制折线
     */
    private fun drawLine(canvas: Canvas) {
        // A single point has no segment to draw; the path is rebuilt on every draw.
        if (scorePoints.size < 2) return
        path.reset()
        scorePoints.forEachIndexed { index, point ->
            val x = horizontalSpace + (index * pointSpacing)

            val y = getDrawY(point.score)
            if (index == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        // 绘制路径
        canvas.drawPath(path, linePaint)
    }

    /**
     * 绘制点和底部标签
     */
    private fun drawPointsAndLabels(canvas: Canvas) {
        // 绘制点、分数和底部标签
        scorePoints.forEachIndexed { index, point ->
            val x = horizontalSpace + (index * pointSpacing)
            val pointY = getDrawY(point.score)
            // 绘制点
            canvas.drawCircle(x, pointY, pointRadius, pointPaint)
            canvas.drawCircle(x, pointY, smallPointRadius, smallPointPaint)
            //绘制点上方的文字
            val nextPoint = scorePoints.getOrNull(index + 1)


            // When the next point scores higher, the line rises to the right, so the label goes
            // below the dot to stay off it; the last point compares with 0 and normally goes
            // above.
            val textBaseline = if (point.score < (nextPoint?.score ?: 0)) {
                pointY + pointTextSpace + pointTextPaint.textSize
            } else {
                pointY - pointTextSpace - pointTextPaint.textSize + pointTextPaint.fontMetrics.bottom
            }
            var adjustedBaseline = textBaseline
            // A label within 20px of the top moves below its dot, and one within 20px of the plot
            // bottom moves above; the later check wins when both apply.
            if (adjustedBaseline < 20f) {
                // 文字不能画在View的最上方，需要放到下方
                adjustedBaseline = pointY + pointTextSpace + pointTextPaint.textSize
            }
            if (adjustedBaseline > viewHeight - bottomLineSpace - 20f) {
                // 文字不能超出底部，需要放到上方
                adjustedBaseline = pointY - pointTextSpace - pointTextPaint.textSize + pointTextPaint.fontMetrics.bottom
            }
            canvas.drawText(point.score.toString(), x, adjustedBaseline, pointTextPaint)
            //绘制点下方的时间
            val bottomY = viewHeight - textPaint.textSize
            // 绘制底部标签
            canvas.drawText(point.date, x, bottomY, textPaint)

        }

    }

    /**
     * 获取点在视图中的Y坐标
     */
    private fun getDrawY(value: Int): Float {
        // Maps maxScore to 0 and a score of 0 to the baseline at viewHeight - bottomLineSpace; for
        // example, maxScore 100, plot height 300 and score 60 give (100 - 60) * 300 / 100 = 120.
        return (maxScore - value) * (viewHeight - bottomLineSpace) / maxScore
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Always consumes the event so the detector sees the whole gesture.
        return true
    }

    override fun computeScroll() {
        // Called during draw; while a fling runs, it copies the scroller position into scrollX and
        // requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.currX.toFloat()
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Seven gaps fit between the side margins, so about eight points are visible; for example,
        // width 1080 with 81px margins gives (1080 - 162) / 7 ≈ 131.1. viewHeight drops
        // pointRadius to match the downward canvas shift in onDraw.
        super.onSizeChanged(w, h, oldw, oldh)
        // 根据实际宽度计算点的间距
        pointSpacing = (w - 2 * horizontalSpace) / 7
        // 有效高度需要减去顶部pointRadius的偏移
        viewHeight = h - 1 * pointRadius
    }
}
