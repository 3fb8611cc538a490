/*
 * Lays out a string as a grid of square cells, one character per cell, and lets callers colour
 * individual cells and react to taps on them. setText normalises the text and posts processText,
 * which wraps it into rows of equal length using the view's width and stores them in gridLines.
 * onMeasure sizes the view from the row count, onDraw paints each row centred, and onTouchEvent
 * maps a tap back to a row and column. updateCellStatus changes one cell's status and redraws it.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSp
import kotlin.math.floor

class GridTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * One grid slot; status and isFirstParagraph are mutable so the drawing state can change in
     * place without rebuilding the rows.
     */
    data class GridCell(
        val char: Char,
        var status: GridStatus = GridStatus.Normal,
        var isFirstParagraph: Boolean = false
    )

    enum class GridStatus { Normal, Correct, Incorrect, Highlighted }

    private val cellSize = getDp(34)
    /**
     * Zero, so adjacent cells touch horizontally; it still takes part in every width and column
     * formula.
     */
    private val cellSpacing = 0
    /**
     * Vertical gap between rows, added in onMeasure, onDraw and the row calculation of
     * onTouchEvent.
     */
    private val lineSpacing = getDp(6)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = getSp(17).toFloat()
    }
    private val boldTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = getSp(17).toFloat()
        typeface = Typeface.DEFAULT_BOLD
    }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = getDp(1).toFloat()
    }

    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FFFFCC")
    }


    // 存储网格数据
    private val gridLines = mutableListOf<List<GridCell>>()
    private val cellRect = RectF()

    private var onCellClick: ((Int, Int, GridCell) -> Unit)? = null

    private var pendingText: String? = null
    private var isDrawTitle = false
    /**
     * Each paragraph is trimmed and given a two-space indent, and runs of blank lines collapse
     * into one break, so "Ab\n\n cd " becomes "  Ab\n  cd". The layout is posted so that
     * processText runs after the view has been laid out and width is known.
     */
    fun setText(text: String, isDrawTitle: Boolean = false) {
        this.isDrawTitle = isDrawTitle
        pendingText = text.trim().split("\\n+".toRegex())
            .map { "  ${it.trim()}" }
            .filter { it.isNotBlank() }
            .joinToString("\n")
        post { processText(pendingText!!) }
    }

    fun setOnCellClickListener(listener: (row: Int, col: Int, cell: GridCell) -> Unit) {
        onCellClick = listener
    }

    /**
     * Indices outside the current grid are ignored silently, so a stale row or column from before
     * a re-layout does nothing.
     */
    fun updateCellStatus(row: Int, col: Int, status: GridStatus) {
        if (row in gridLines.indices && col in gridLines[row].indices) {
            gridLines[row][col].status = status
            invalidate()
        }
    }

    private fun processText(text: String) {
        gridLines.clear()
        val chars = text.map { GridCell(it) }
        // Cells per row is the view width divided by the cell pitch, or the screen width if the
        // view has no width yet, and never less than 1. For example, a width of 1080 px and a
        // pitch of 102 px gives 10 cells.
        val maxCharsPerLine = (width.takeIf {
            it > 0
        } ?: Resources.getSystem().displayMetrics.widthPixels)
            .div(
                cellSize + cellSpacing
            ).coerceAtLeast(1)
        var currentLine = mutableListOf<GridCell>()
        var charCount = 0
        var isFirstParagraph = true
        for (cell in chars) {
            // A newline ends a paragraph: the row is padded and stored, and every later row is no
            // longer part of the first paragraph.
            if (cell.char == '\n') {
                padLine(currentLine, maxCharsPerLine)
                for (c in currentLine) c.isFirstParagraph = isFirstParagraph
                gridLines.add(currentLine)
                currentLine = mutableListOf()
                isFirstParagraph = false
                charCount = 0
                continue
            }
            // A full row wraps without ending the paragraph, so the first-paragraph flag carries
            // onto the next row.
            if (charCount >= maxCharsPerLine) {
                padLine(currentLine, maxCharsPerLine)
                for (c in currentLine) c.isFirstParagraph = isFirstParagraph
                gridLines.add(currentLine)
                currentLine = mutableListOf()
                charCount = 0
            }
            // A copy is stored so the cell carries the current paragraph flag.
            currentLine.add(cell.copy(isFirstParagraph = isFirstParagraph))
            charCount++
        }
        // Flushes the last row, which has no trailing newline after it.
        if (currentLine.isNotEmpty()) {
            padLine(currentLine, maxCharsPerLine)
            for (c in currentLine) c.isFirstParagraph = isFirstParagraph
            gridLines.add(currentLine)
        }
        // The height depends on the number of rows, so a new measure pass is needed as well as a
        // redraw.
        requestLayout()
        invalidate()
    }

    /**
     * Fills the row with blank cells, which onDraw shows as empty boxes, so every row has the same
     * length.
     */
    private fun padLine(line: MutableList<GridCell>, max: Int) {
        while (line.size < max) {
            line.add(GridCell(' '))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 3 rows give 3 cell heights plus 2 line gaps. The width is taken from the
        // spec whatever its mode.
        val height = (gridLines.size * cellSize + (gridLines.size - 1) * lineSpacing).coerceAtLeast(0)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val paddingX  = width
        val boxOffset = boxPaint.strokeWidth / 2

        var y = 0f
        gridLines.forEach { line ->
            val lineWidth = line.size * (cellSize + cellSpacing) - cellSpacing
            // Rows are centred horizontally; since every row is padded to the same length, all of
            // them start at the same x.
            var x = (paddingX - lineWidth) / 2f

            line.forEach { cell ->
                cellRect.set(x, y + boxOffset, x + cellSize, y + cellSize - boxOffset)


                // The fill is drawn before the border so the border stays visible on top of it.
                if (cell.status == GridStatus.Highlighted) {
                    canvas.drawRect(cellRect, highlightPaint)
                }
                // 设置边框颜色
                boxPaint
                    .color = when (cell.status) {
                        GridStatus.Normal -> Color.parseColor("#CCCCCC")
                        GridStatus.Correct -> Color.parseColor("#4CAF50")
                        GridStatus.Incorrect -> Color.parseColor("#F44336")
                        GridStatus.Highlighted -> Color.parseColor("#FFEB3B")
                    }
                canvas.drawRect(cellRect, boxPaint)
                if (cell.char != ' ') {
                    val textX = cellRect.centerX()
                    // Moves the baseline by half of (ascent + descent), which centres the glyph
                    // vertically in the box.
                    val textY = cellRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2)
                    canvas.drawText(cell.char.toString(), textX, textY, if (cell.isFirstParagraph && isDrawTitle) boldTextPaint else textPaint)
                }
                x += cellSize + cellSpacing
            }
            y += cellSize + lineSpacing
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is handled and it always returns true. All other actions return false.
        if (event.action != MotionEvent.ACTION_DOWN) return false
        // Row comes from dividing the touch point by the row pitch, and column from dividing the
        // distance past the centred row start by the column pitch.
        // For example, y = 250 with a 120 px row pitch gives row 2.
        val row = (event.y / (cellSize + lineSpacing)).toInt()
        val lineWidth = (gridLines.getOrNull(row)?.size ?: 0) * (cellSize + cellSpacing) - cellSpacing
        val col = floor((event.x - (width - lineWidth) / 2f) / (cellSize + cellSpacing)).toInt()
        if (row in gridLines.indices && col in gridLines[row].indices) {
            onCellClick?.invoke(row, col, gridLines[row][col])

        }
        return true
    }
}
