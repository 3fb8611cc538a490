/*
 * Draws English text as indented paragraphs and can dim everything except the chosen paragraphs.
 * onMeasure splits the text into paragraphs, lays each one out with StaticLayout, and caches every
 * line's baseline and highlight box in lines. onDraw then draws only from that cache. When
 * showHighlighted is on, it covers the view with a dim layer and cuts rounded holes over the
 * selected paragraphs' lines. Text set with setEnglishText only appears once a layout pass has
 * rebuilt lines.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elneren.common.ext.getDpFloat
import com.elrelio.logic.R

/**
 * 用于英文段落的 textView，支持聚光灯效果
 * 主要思路：计算每个段落每一行的实际位置
 * 整体盖上半透明遮罩，高亮段落的行用 PorterDuff.Mode.CLEAR 挖空
 */
class EnglishTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Holds 1-based paragraph numbers that match LineInfo.paragraphIndex. A change only redraws,
     * because line positions are already cached.
     */
    var highlightParagraphIndex: List<Int> = emptyList()
        set(value) {
            field = value
            invalidate()
        }
    /** 是否绘制聚光灯效果；置 false 时仅绘制普通英文文案，不绘制遮罩与高亮 */
    var showHighlighted: Boolean = false
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }

    /**
     * Both spacings come from styleable indices 0 and 1 in init. Line spacing is added after every
     * line; paragraph spacing goes before every paragraph except the first.
     */
    private var lineSpacingExtra = 0
    private var paragraphSpacingExtra = 0

    private val highlightPaddingHorizontal = 18f.getDpFloat()
    private val highlightPaddingVertical = 5f.getDpFloat()

    private val highlightRadius = 4f.getDpFloat()

    // 半透明黑色灰度
    private val dimPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#B3000000")
            style = Paint.Style.FILL
        }
    }

    // 用于 CLEAR 挖洞的画笔
    private val clearPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    private val highlightRect = RectF()
    /** 每一行的绘制与高亮区域信息，paragraphIndex 从 1 开始 */
    private data class LineInfo(
        val text: String,
        val baseline: Float,
        val paragraphIndex: Int,
        val highlightTop: Float,
        val highlightBottom: Float,
        val highlightLeft: Float,
        val highlightRight: Float
    )

    /**
     * Rebuilt on each measure by buildLinesAndHeight and read by onDraw, drawHighlight and
     * distanceOnParagraph; it stays empty until a measure pass with width and text has run.
     */
    private val lines = mutableListOf<LineInfo>()

    private var fullText: String = ""

    init {
        context.obtainStyledAttributes(attrs, R.styleable.EnglishTextView, 0, 0).apply {
            lineSpacingExtra = getDimensionPixelSize(0, 0)
            paragraphSpacingExtra = getDimensionPixelSize(1, 0)
            recycle()
        }
    }

    fun setEnglishText(text: String?){
        fullText = text ?: ""
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Without usable width or text, plain TextView measuring is used instead.
        if (availableWidth <= 0 || fullText.isEmpty()) {
            if (fullText.isEmpty()) lines.clear()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val totalHeight = buildLinesAndHeight(availableWidth, MeasureSpec.getSize(widthMeasureSpec))
        // currentY already includes paddingTop, so only paddingBottom is added. The width is the
        // spec size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight + paddingBottom)
    }

    private fun buildLinesAndHeight(availableWidth: Int, totalWidth: Int): Int {
        lines.clear()
        var currentY = paddingTop.toFloat()
        // Runs of newlines separate paragraphs, and each trimmed paragraph gets a four-space
        // indent; for example "A\n\nB" becomes "    A" and "    B".
        val paragraphs = fullText.split(Regex("\\n+")).map { it.trim().let { "    $it" } }.filter { it.isNotBlank() }
        paragraphs.forEachIndexed { paragraphIndex, paragraph ->
            if (paragraphIndex > 0) { currentY += paragraphSpacingExtra }

            val layout = createLayout(paragraph, availableWidth)

            for (lineIndex in 0 until layout.lineCount) {
                val lineText = paragraph.substring(layout.getLineStart(lineIndex), layout.getLineEnd(lineIndex))
                // fontMetrics.top is negative, so the baseline sits below the line's top; with
                // currentY 10 and top -20 the baseline is 30.
                val lineBaseline = currentY - getPaint().fontMetrics.top

                // The first line's box starts where the indent ends, measured from the layout's
                // line left. Later lines start one horizontal padding in from the view's left
                // edge.
                val highlightLeft = if (lineIndex == 0) {
                    // 首行跳过开头的缩进空格
                    val leadingSpaces = lineText.substring(0, lineText.indexOfFirst { it != ' ' && it != '\t' }.takeIf { it != -1 } ?: 0)
                    paddingLeft + Layout.getDesiredWidth(leadingSpaces, paint) + layout.getLineLeft(lineIndex) - highlightPaddingHorizontal
                } else {
                    highlightPaddingHorizontal
                }

                // Only the paragraph's last line ends at its real text width; earlier lines run to
                // one padding short of the full view width.
                val highlightRight = if (lineIndex == layout.lineCount - 1) {
                    paddingLeft + layout.getLineWidth(lineIndex) + highlightPaddingHorizontal
                } else {
                    totalWidth - highlightPaddingHorizontal
                }

                lines.add(LineInfo(
                    lineText, lineBaseline, paragraphIndex + 1,
                    lineBaseline + paint.fontMetrics.ascent - highlightPaddingVertical,
                    lineBaseline + paint.fontMetrics.descent + highlightPaddingVertical,
                    highlightLeft,
                    highlightRight,
                ))
                // Lines advance by the view's lineHeight plus extra spacing, not by the
                // StaticLayout's own line heights.
                currentY += lineHeight + lineSpacingExtra
            }
        }
        return currentY.toInt()
    }

    private fun createLayout(text: String, width: Int): StaticLayout =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0f, 1f).setIncludePad(includeFontPadding).build()
        } else {
            @Suppress("DEPRECATION") StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, includeFontPadding)
        }

    override fun onDraw(canvas: Canvas) {
        if (lines.isEmpty()) return
        lines.forEach { canvas.drawText(it.text, paddingLeft.toFloat(), it.baseline, paint) }

        if (showHighlighted && highlightParagraphIndex.isNotEmpty()) {
            // Dimming and clearing happen in an offscreen layer, so CLEAR removes only the dim
            // colour and leaves the text drawn earlier visible through the holes.
            val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
            drawHighlight(canvas)
            canvas.restoreToCount(save)
        }
    }

    private fun drawHighlight(canvas: Canvas) {
        lines.filter { highlightParagraphIndex.contains(it.paragraphIndex) }.forEach {
            highlightRect.set(it.highlightLeft, it.highlightTop, it.highlightRight, it.highlightBottom)
            canvas.drawRoundRect(highlightRect, highlightRadius, highlightRadius, clearPaint)
        }
    }

    /** 段落首行高亮区域顶部相对内容顶部的距离，找不到该段落时返回 null */
    fun distanceOnParagraph(paragraphIndex: Int): Int? {
        // The first paragraph always reports 0, whatever its cached box says.
        if (paragraphIndex == 1) return 0
        val line = lines.find { it.paragraphIndex == paragraphIndex } ?: return null
        val fm = paint.fontMetrics
        // Gives the top of the highlight box minus paddingTop; with baseline 130, ascent -18,
        // vertical padding 5 and paddingTop 10 the result is 97.
        return (line.baseline + fm.ascent - highlightPaddingVertical - paddingTop).toInt()
    }
}
