/*
 * Draws a three-column bar chart of right, wrong and not-done counts: the not-done column sits at
 * the left edge, the right column at the horizontal center and the wrong column at the right edge.
 * Each column has its label along the bottom, a rounded bar above it and the count text above the
 * bar. setCount stores the counts and requests a redraw. onMeasure sizes the view from the label,
 * count and bar widths plus fixed gaps. onDraw places each column and passes it to drawOneBar,
 * which scales every bar against the largest of the three counts.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import com.elneren.common.ext.color
import com.elrelio.logic.R
import kotlin.math.max

class RandomPracticeBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Counts shown by the chart; setCount keeps each of them at zero or above.
     */
    private var rightCount: Int = 0
    private var wrongCount: Int = 0
    private var notDoCount: Int = 0

    /**
     * Bar widths and spacing in pixels, converted from dp in init; the bar for right answers is
     * 16dp wide, twice the width of the other two.
     */
    private var rightWidth: Float = 0f
    private var wrongWidth: Float = 0f
    private var notDoWidth: Float = 0f
    private var barGapH: Float = 0f
    private var barGapTop: Float = 0f
    private var barGapBottom: Float = 0f
    /**
     * Height in pixels of the bar with the largest count; every other bar is scaled against it.
     */
    private var barMaxHeight: Float = 0f

    // 一样的
    @ColorInt
    private var labelColor: Int = 0
    @ColorInt
    private var countColor: Int = 0
    @ColorInt
    private var rightBarColor: Int = 0
    @ColorInt
    private var wrongBarColor: Int = 0
    @ColorInt
    private var notDoBarColor: Int = 0

    private var rightLabel: String = ""
    private var wrongLabel: String = ""
    private var notDoLabel: String = ""

    private var countTextSize: Float = 0f
    private var labelTextSize: Float = 0f
    private var countTypeface: Typeface? = null

    private val paintLabel: Paint
    private val paintCount: Paint
    private val paintBar: Paint

    private val totalCount: Int
        get() = rightCount + wrongCount + notDoCount

    /**
     * Largest of the three counts: the bar with this count fills barMaxHeight, and a value of zero
     * means there is nothing to draw.
     */
    private val maxCount: Int
        get() {
            return max(rightCount, max(wrongCount, notDoCount))
        }

    init {
        rightWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            context.resources.displayMetrics
        )
        wrongWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            context.resources.displayMetrics
        )
        notDoWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            context.resources.displayMetrics
        )
        barGapH = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            28f,
            context.resources.displayMetrics
        )
        barGapTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics
        )
        barGapBottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics
        )
        barMaxHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            63f,
            context.resources.displayMetrics
        )

        labelColor = context.color(R.color.colorQuesRandomChartLabelColor)
        countColor = context.color(R.color.colorQuesRandomChartLabelColor)
        rightBarColor = context.color(R.color.colorQuesRandomChartRightColor)
        wrongBarColor = context.color(R.color.colorQuesRandomChartWrongColor)
        notDoBarColor = context.color(R.color.colorQuesRandomChartNotDoColor)

        rightLabel = context.getString(R.string.com_ques_right)
        wrongLabel = context.getString(R.string.com_ques_wrong)
        notDoLabel = context.getString(R.string.com_ques_not_do)

        countTextSize = context.resources.getDimension(R.dimen.textSizeMiddle)
        labelTextSize = context.resources.getDimension(R.dimen.textSizeSmall)

        // Count numbers use a typeface loaded from the app's assets, while labels keep the default
        // typeface.
        countTypeface = Typeface.createFromAsset(context.assets, "font/Oswald-Regular.ttf")

        // 画笔们初始化
        paintLabel = Paint().apply {
            isAntiAlias = true
            typeface = Typeface.DEFAULT
            textSize = labelTextSize
            color = labelColor
            textAlign = Paint.Align.CENTER
        }
        paintCount = Paint().apply {
            isAntiAlias = true
            typeface = countTypeface
            textSize = countTextSize
            color = countColor
            textAlign = Paint.Align.CENTER
        }
        // One paint is shared by all three bars; each draw method sets its color right before
        // passing it to drawOneBar.
        paintBar = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        // Sample counts so that the layout editor preview shows bars.
        if (isInEditMode) {
            setCount(140, 59, 58)
        }
    }

    /**
     * Negative counts are clamped to zero. Only a redraw is requested, so this call does not
     * recalculate the measured size.
     */
    fun setCount(rightCount: Int, wrongCount: Int, notDoCount: Int) {
        this.rightCount = max(0, rightCount)
        this.wrongCount = max(0, wrongCount)
        this.notDoCount = max(0, notDoCount)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each column takes the widest of its label, its count text and its bar; the three columns
        // plus two 28dp gaps give the content width.
        val labelW = max(
            paintLabel.measureText(rightLabel),
            max(paintCount.measureText(rightCount.toString()), rightWidth)
        ) +
                max(
                    paintLabel.measureText(wrongLabel),
                    max(paintCount.measureText(wrongCount.toString()), wrongWidth)
                ) +
                max(
                    paintLabel.measureText(notDoLabel),
                    max(paintCount.measureText(notDoCount.toString()), notDoWidth)
                ) +
                barGapH * 2
        val paddingW = paddingLeft + paddingRight
        val totalW = labelW + paddingW

        val labelH = paintLabel.fontMetrics.run {
            bottom - top
        }
        val countH = paintCount.fontMetrics.run {
            bottom - top
        }
        val paddingH = paddingTop + paddingBottom
        // Stacked from bottom to top: the label line, a gap, the tallest bar, a gap and the count
        // line, plus the vertical padding.
        val totalH = labelH + countH + barMaxHeight + barGapTop + barGapBottom + paddingH

        // Adding 0.5 before truncating rounds to the nearest pixel; the parent's measure specs are
        // not consulted.
        setMeasuredDimension((totalW + 0.5f).toInt(), (totalH + 0.5f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // When all counts are zero nothing is drawn, which also keeps drawOneBar from dividing by
        // a zero maxCount.
        if (maxCount == 0) {
            // empty
            return
        }
        // Each column draws inside its own save/restore pair, so the translations made for one
        // column do not shift the next.
        drawNotDo(canvas)
        drawRight(canvas)
        drawWrong(canvas)
    }

    private fun drawRight(canvas: Canvas) {
        // The origin moves to the horizontal center of the view at its bottom edge, and drawOneBar
        // works upward from there in negative y.
        canvas.save()
        // 移位
        canvas.translate(width * 0.5f, this.height.toFloat())
        drawOneBar(
            canvas,
            rightCount,
            rightWidth,
            rightLabel,
            paintCount,
            paintBar.apply {
                color = rightBarColor
            },
            paintLabel
        )
        canvas.restore()
    }

    /**
     * Puts the column center half the column's content width in from the right padding.
     */
    private fun drawWrong(canvas: Canvas) {
        canvas.save()
        // 移位
        canvas.translate(
            width - (paddingRight + max(
                paintLabel.measureText(wrongLabel),
                max(paintCount.measureText(wrongCount.toString()), notDoWidth)
            ) * 0.5f),
            this.height.toFloat()
        )
        drawOneBar(
            canvas,
            wrongCount,
            wrongWidth,
            wrongLabel,
            paintCount,
            paintBar.apply {
                color = wrongBarColor
            },
            paintLabel
        )
        canvas.restore()
    }

    /**
     * Puts the column center half the column's content width in from the left padding.
     */
    private fun drawNotDo(canvas: Canvas) {
        canvas.save()
        // 移位
        canvas.translate(
            paddingLeft + max(
                paintLabel.measureText(notDoLabel),
                max(paintCount.measureText(notDoCount.toString()), wrongWidth)
            ) * 0.5f,
            this.height.toFloat()
        )
        drawOneBar(
            canvas,
            notDoCount,
            notDoWidth,
            notDoLabel,
            paintCount,
            paintBar.apply {
                color = notDoBarColor
            },
            paintLabel
        )
        canvas.restore()
    }

    /**
     * Starts at the column center on the view's bottom edge and moves the origin upward step by
     * step; the caller's save/restore undoes these moves. Bar height is barCount / maxCount ×
     * barMaxHeight, so with the preview counts 140, 59 and 58 the right bar is the full 63dp, the
     * wrong bar 59/140 × 63 ≈ 26.6dp and the not-done bar 26.1dp.
     */
    private fun drawOneBar(
        canvas: Canvas,
        barCount: Int,
        barWidth: Float,
        barLabel: String,
        pCount: Paint,
        pBar: Paint,
        pLabel: Paint
    ) {
        // 去掉 paddingBottom
        canvas.translate(0f, -paddingBottom.toFloat())
        // Setting the baseline at minus the font's bottom metric puts the lowest descent exactly
        // on the current origin.
        canvas.drawText(barLabel, 0f, -pLabel.fontMetrics.bottom, pLabel)
        // Moves up by one label line plus barGapBottom, so the bar stands just above the label.
        val t = pLabel.fontMetrics.run {
            -(bottom - top) - barGapBottom
        }
        // 画柱状图
        canvas.translate(0f, t)
        val l = (barCount.toFloat() / maxCount) * barMaxHeight
        val barHeight = -l
        // The rectangle runs from the bar top, in negative y, down to the origin; a corner radius
        // of half the bar width fully rounds both ends.
        canvas.drawRoundRect(
            -0.5f * barWidth,
            barHeight,
            0.5f * barWidth,
            0f,
            barWidth * 0.5f,
            barWidth * 0.5f,
            pBar
        )
        // 摆好位置准备绘制文字
        canvas.translate(0f, barHeight - barGapTop)
        // The origin is now barGapTop above the top of the bar, so the count sits just above it.
        canvas.drawText(barCount.toString(), 0f, -pCount.fontMetrics.bottom, pCount)
    }
}
