/*
 * Lays text out on square writing-grid cells, one character per cell, and can dim everything
 * except one paragraph, marking where its sentences start. setGridText only stores the raw text
 * and requests layout. onMeasure consumes it once a width is known, building gridLines through
 * rebuildGridLines and padLine, then sizes the height from the row count. onDraw strokes the boxes
 * and characters, then darkens an offscreen layer and cuts the chosen paragraph back out with
 * drawParagraphHighlight. setHighlightedParagraph tags cells inside the existing gridLines, so it
 * only has an effect after layout, and the distance methods turn row indices into vertical
 * offsets.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.toBitmap
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.drawable
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Sentence

class WriteGridTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Only takes effect while highlightedParagraph is not -1. The setter skips the redraw when the
     * value is unchanged.
     */
    var showHighlighted: Boolean = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            invalidate()
        }

    /**
     * -1 means no paragraph is chosen. It is written only by setHighlightedParagraph.
     */
    private var highlightedParagraph: Int = -1

    /**
     * 每个格子的大小
     */
    var cellSize: Int = 34.dp
        set(value) {
            // Changing the size only redraws. gridLines keep the column count computed with the
            // size used at the last rebuild.
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    /**
     * 行与行之间的间距
     */
    var lineSpacing: Int = 6.dp
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    /**
     * 分割好的行数据
     */
    var gridLines: List<List<GridCell>> = emptyList()

    /**
     * 要绘制的原始文本（在下一次测量的时候经过 [rebuildGridLines] 转换）
     */
    private var gridText: String = ""

    /**
     * The marker bubble bitmap is 20×24 dp. It is null when the drawable cannot be loaded, and
     * drawMarkerBubble then returns without drawing.
     */
    private val tagView by lazy(LazyThreadSafetyMode.NONE) {
        context.drawable(R.drawable.ic_write_grid_tag)?.toBitmap(
            width = 20.dp,
            height = 24.dp,
            config = Bitmap.Config.ARGB_8888
        )
    }

    private val tagPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
        }
    }

    // 绘制格子边框
    private val boxPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.dp.toFloat()
            color = Color.parseColor("#CCCCCC")
        }
    }

    private val dimPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#B3000000")
            style = Paint.Style.FILL
        }
    }

    /**
     * CLEAR turns covered pixels transparent, so inside the saved layer it erases the dimming and
     * shows the grid beneath.
     */
    private val clearPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode =
                PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    private val cellRect = RectF()
    private val highlightedCellRect = RectF()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.WriteGridTextView, 0, 0).run {
            // Assigned through the setters, so the equality guards and invalidate run here as
            // well.
            cellSize = getDimensionPixelSize(R.styleable.WriteGridTextView_cellSize, 34.dp)
            lineSpacing = getDimensionPixelSize(R.styleable.WriteGridTextView_lineSpacing, 6.dp)
            recycle()
        }
        // Centre alignment is required because onDraw passes each cell's horizontal centre as the
        // text x coordinate.
        paint.textAlign = Paint.Align.CENTER
        paint.color = currentTextColor
    }

    fun setGridText(text: String?) {
        // Null or blank text is ignored, so the grid built from the previous text stays in place.
        if (text.isNullOrBlank()) {
            return
        }
        gridText = text
        // 请求重新测量
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the size is read and the measure mode is ignored, so the view always takes the full
        // offered width.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (gridText.isNotBlank() && width > 0) {
            val availableWidth = width - paddingStart - paddingEnd
            rebuildGridLines(availableWidth)
            // 这部分数据被消化了就不再重新测量了
            gridText = ""
        }
        val heightContent = if (gridLines.isNotEmpty()) {
            (gridLines.size * (cellSize + lineSpacing) - lineSpacing).coerceAtLeast(0)
        } else 0
        val height = heightContent + paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }

    /**
     * 重构布局信息
     */
    private fun rebuildGridLines(availableWidth: Int) {
        val lines = mutableListOf<List<GridCell>>()
        // Splits on runs of newlines. A non-blank first piece is kept unchanged as the title.
        // Every other piece is trimmed and indented by two space cells. For example, "T\n\nab\ncd"
        // becomes ["T", "  ab", "  cd"].
        val paragraphs = gridText
            .split(Regex("\\n+"))
            .mapIndexed { index, str ->
                if (index == 0 && str.isNotBlank()) {
                    // 首行作为标题，不做缩进
                    return@mapIndexed str
                }
                return@mapIndexed "  ${str.trim()}"
            }
        // Blank or whitespace-only pieces, such as a blank first piece that became "  ", are
        // dropped here, so paragraph indices count only kept paragraphs.
        val outDatas = paragraphs.filterNot { it.isBlank() }
        // Columns per row, never below 1. For example, 350 px at 34 px per cell gives 10.
        val onLineMaxCellSize = (availableWidth / cellSize).coerceAtLeast(1)
        outDatas.forEachIndexed { index, paragraph ->
            if (index == 0 && paragraph.isBlank()) {
                // 字符串是被缩进出去的空白，那就跳过这一条数据
                return@forEachIndexed
            }
            // Only the first kept paragraph is drawn in bold.
            val containsTitle = index == 0 && paragraph.isNotBlank()
            val cells = paragraph.map { ch ->
                GridCell(
                    char = ch,
                    paragraphIndex = index,
                    isTitle = containsTitle
                )
            }
            var currentLine = mutableListOf<GridCell>()
            for (cell in cells) {
                // Wraps strictly by character count. A full row is closed before the next cell is
                // added, so each row holds at most onLineMaxCellSize cells.
                if (currentLine.size >= onLineMaxCellSize) {
                    padLine(currentLine, onLineMaxCellSize, cell.paragraphIndex)
                    lines.add(currentLine)
                    currentLine = mutableListOf()
                }
                currentLine.add(cell)
            }
            // The last row of a paragraph is padded to full width, so every paragraph starts on a
            // fresh row. For example, 23 characters in 10 columns give rows of 10, 10 and 3+7
            // padding.
            if (currentLine.isNotEmpty()) {
                padLine(currentLine, onLineMaxCellSize, index)
                lines.add(currentLine)
            }
        }
        this.gridLines = lines
    }

    /**
     * 填充数据到指定行，达到指定个数。
     * 填充数据就代表这个格子里没有数据，那就 new 一个空格子
     */
    private fun padLine(line: MutableList<GridCell>, max: Int, paragraphIndex: Int) {
        while (line.size < max) {
            // Padding cells carry the paragraph index, so highlighting and distance lookups treat
            // them as part of that paragraph. Their space character keeps them undrawn.
            line.add(GridCell(' ', paragraphIndex = paragraphIndex))
        }
    }

    /**
     * super.onDraw is not called, so TextView's own text rendering never appears. Only the grid is
     * drawn.
     */
    override fun onDraw(canvas: Canvas) {
        var y = paddingTop
        // Half-stroke insets keep the top and bottom borders inside the row. Neighbouring cells
        // share their vertical borders.
        val strokeOffset = boxPaint.strokeWidth / 2
        gridLines.forEach { line ->
            val lineWidth = line.size * cellSize
            // Rows are padded to equal length, so they share one left edge centred in the content
            // width. For example, (350−340)/2 = 5.
            val align = (measuredWidth - paddingStart - paddingEnd - lineWidth) / 2f
            val startX = paddingStart + align

            line.forEachIndexed { index, cell ->
                val left = startX + index * cellSize
                val top = y + strokeOffset
                val right = left + cellSize
                val bottom = y + cellSize - strokeOffset
                cellRect.set(left, top, right, bottom)
                canvas.drawRect(cellRect, boxPaint)
                paint.typeface = if (cell.isTitle) {
                    Typeface.DEFAULT_BOLD
                } else {
                    Typeface.DEFAULT
                }
                if (cell.char != ' ') {
                    val centerX = cellRect.centerX()
                    // Shifts the baseline by half of ascent+descent, which centres the glyph
                    // vertically in the cell.
                    val centerY = cellRect.centerY() - (paint.descent() + paint.ascent()) / 2
                    canvas.drawText(cell.char.toString(), centerX, centerY, paint)
                }
            }
            y += cellSize + lineSpacing
        }
        // 高亮时整体变暗，再把高亮段落挖出来
        if (showHighlighted && highlightedParagraph != -1) {
            // The offscreen layer confines CLEAR to the dim overlay. Without it, the erase would
            // also wipe the grid already drawn.
            val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
            drawParagraphHighlight(canvas = canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * 绘制段落的高亮
     */
    private fun drawParagraphHighlight(canvas: Canvas) {
        var y = paddingTop
        val strokeOffset = boxPaint.strokeWidth / 2
        // Steps y exactly as onDraw does, so the cut-outs line up with the drawn rows.
        gridLines.forEachIndexed { index, line ->
            if (line.isEmpty()) return@forEachIndexed
            val lineWidth = line.size * cellSize
            val align = (measuredWidth - paddingStart - paddingEnd - lineWidth) / 2f
            val startX = paddingStart + align
            // 上方是否是段落的起始的地方
            val isParagraphStart = index == 0 || gridLines.getOrNull(index - 1)?.let {
                it.firstOrNull()?.paragraphIndex == line.first().paragraphIndex
            } != true
            val isParagraphStartTop = isParagraphStart
            // 下方是否是段落的结束地方
            val isParagraphStartEnd = index != gridLines.lastIndex && gridLines.getOrNull(index + 1)
                ?.let { it.firstOrNull()?.paragraphIndex == line.last().paragraphIndex } == true
            val isParagraphEndBottom = !isParagraphStartEnd
            // Rows made only of spaces yield -1 and are skipped. On an indented first row this is
            // 2.
            val startCellIndex = line.indexOfFirst { it.char != ' ' }
            val containsHighlightedParagraph = line.any { it.paragraphIndex == highlightedParagraph }
            if (startCellIndex != -1 && containsHighlightedParagraph) {
                // 行中绘制在这个段落
                val startTrimCellIndex = line.indexOfFirst { it.char.toString().isNotBlank() }
                val endTrimCellIndex = line.indexOfLast { it.char.toString().isNotBlank() }
                val trimLength = endTrimCellIndex - startTrimCellIndex + 1
                // The first row of a paragraph begins at its first character, skipping the indent.
                // Continuation rows begin at the row edge.
                val left = if (isParagraphStartTop) {
                    // 是段落起始
                    startX + startCellIndex * cellSize
                } else startX
                // A single-row paragraph spans only its trimmed text. For example, "  Hi" gives
                // trim indices 2..3 and a width of 2 cells starting 2 cells in.
                val right = if (isParagraphStartTop && isParagraphEndBottom) {
                    // 既是段落起始，同时是段落结束
                    left + trimLength * cellSize
                } else {
                    // A first row runs to the row end, a last row ends after its last character,
                    // and middle rows span the full width.
                    left + when {
                        // 是起始段落
                        isParagraphStartTop -> (line.size - startTrimCellIndex) * cellSize
                        // 是结束段落
                        isParagraphEndBottom -> (endTrimCellIndex + 1) * cellSize
                        else -> line.size * cellSize
                    }
                }

                val top = y + strokeOffset
                val bottom = y + cellSize - strokeOffset
                highlightedCellRect.set(left, top, right, bottom)
                // 挖出一个圆角的高亮区域
                canvas.drawRoundRect(
                    highlightedCellRect,
                    4f.dpFloat,
                    4f.dpFloat,
                    clearPaint
                )
                // 绘制可能的角标
                line.forEachIndexed { i, cell ->
                    if (cell.sentenceIndex == -1) {
                        return@forEachIndexed
                    }
                    val offset = i * cellSize
                    // 绘制一个气泡
                    drawMarkerBubble(
                        canvas,
                        left = offset - tagView!!.width / 2 + startX,
                        top = top,
                        text = if (cell.sentenceIndex == 0) "标" else "${cell.sentenceIndex}"
                    )

                }
            }

            y += cellSize + lineSpacing
        }
    }

    fun setHighlightedParagraph(highlightedParagraph: Int, sentence: List<Sentence>?) {
        // A repeated call with the same paragraph returns at once, including any new sentence list
        // passed with it.
        if (this.highlightedParagraph == highlightedParagraph) return

        this.highlightedParagraph = highlightedParagraph
        if (sentence.isNullOrEmpty()) {
            invalidate()
            return
        }
        val paragraphCells = mutableListOf<GridCell>()
        // 搜索高亮的段落的 cell
        gridLines.forEach { cells ->
            paragraphCells.addAll(cells.filter { it.paragraphIndex == highlightedParagraph })
        }
        if (paragraphCells.isEmpty()) {
            invalidate()
            return
        }
        // Padding appears only at the end of a paragraph's last row, so each character position in
        // s maps directly to the same index in paragraphCells.
        val s = paragraphCells.joinToString(separator = "") { it.char.toString() }
        var indexOffsetLast = 0
        sentence.forEach {
            if (it.sentenceStart.isBlank()) return@forEach
            // The search resumes at the previous match, so sentences are located in order through
            // the paragraph. Sentences whose start text is not found are skipped.
            val indexOfStart = s.indexOf(it.sentenceStart, indexOffsetLast)
            if (indexOfStart == -1) return@forEach
            // 设置好角标的显示
            paragraphCells[indexOfStart].sentenceIndex = if (highlightedParagraph == 0) {
                // 段标使用固定的文案
                0
            } else {
                it.sentenceIndex
            }
            indexOffsetLast = indexOfStart
        }
        invalidate()
    }

    fun distanceOnParagraph(paragraphIndex: Int): Int? {
        val index = gridLines.indexOfFirst { line ->
            line.any { it.paragraphIndex == paragraphIndex }
        }
        if (index == -1) return null
        // 距离顶端的位置了
        return index * (cellSize + lineSpacing) + paddingTop
    }

    fun distanceOnSentence(paragraphIndex: Int, sentenceIndex: Int): Int? {
        // Only the first character of each matched sentence carries sentenceIndex, so this finds
        // the row where the sentence begins.
        val index = gridLines.indexOfFirst { line ->
            line.any { it.paragraphIndex == paragraphIndex && it.sentenceIndex == sentenceIndex }
        }
        if (index == -1) {
            // 直接跳转到段落
            return distanceOnParagraph(paragraphIndex)
        }
        // 距离顶端的位置了
        return index * (cellSize + lineSpacing) + paddingTop
    }

    /**
     * 绘制一个气泡框
     */
    private fun drawMarkerBubble(canvas: Canvas, left: Float, top: Float, text: String) {
        // textSize 32 is in raw pixels, not dp.
        val bubble = tagView ?: return
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 32f
            color = context.color(R.color.colorWhite)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawBitmap(bubble, left, top, tagPaint)
        canvas.drawText(
            text,
            left + bubble.width / 2f,
            top + bubble.height / 2f - (textPaint.descent() + textPaint.ascent()) / 2,
            textPaint
        )
    }

    /**
     * 拆分了段落，句子后文字的格子对象
     */
    data class GridCell(
        val char: Char,
        val paragraphIndex: Int,
        val isTitle: Boolean = false,
        var sentenceIndex: Int = -1,
    ) {

    }

}
