/*
 * SMS code input drawn as a row of boxes, one digit per box (6 by default). Every change is
 * reported through onVerCodeChanged, and onInputCompleted fires once all boxes are filled.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class VerificationCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnVerificationCodeChangedListener {
        fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int)
        fun onInputCompleted(s: CharSequence)
    }

    /**
     * Both the number of boxes drawn and the length the filter allows.
     */
    private val figures = 6
    /**
     * Gap in pixels between neighbouring boxes, 12dp by default.
     */
    private var verCodeMargin = (12 * resources.displayMetrics.density).toInt()
    private var listener: OnVerificationCodeChangedListener? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * resources.displayMetrics.density
    }
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    /**
     * Text and background are made transparent and the cursor is hidden, so only the boxes and
     * digits drawn in onDraw are visible.
     */
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(figures))
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        setTextColor(Color.TRANSPARENT)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s ?: ""
                listener?.onVerCodeChanged(text, start, before, count)
                // Fires on every change that leaves exactly figures characters, so setting a full
                // code again fires it again.
                if (text.length == figures) listener?.onInputCompleted(text)
                invalidate()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun setOnVerificationCodeChangedListener(listener: OnVerificationCodeChangedListener) {
        this.listener = listener
    }

    fun getCodeText(): String = text?.toString().orEmpty()

    fun resetCode() {
        // Goes through the text watcher, so the listener sees the change and the boxes redraw.
        setText("")
    }

    fun initSelection() {
        requestFocus()
        // Puts the caret at the end so new digits are appended.
        setSelection(text?.length ?: 0)
    }

    fun setVerCodeMargin(margin: Int) {
        verCodeMargin = margin
        invalidate()
    }

    /**
     * Does not call super, so the EditText's own text and background drawing is skipped.
     */
    override fun onDraw(canvas: Canvas) {
        val code = getCodeText()
        // Box side = (inner width - all gaps) / figures, in integer arithmetic. For example, width
        // 400 with no padding and a margin of 24 gives (400 - 120) / 6 = 46.
        val box = ((width - paddingLeft - paddingRight - verCodeMargin * (figures - 1)) / figures).toFloat()
        if (box <= 0) return
        // Centres the row vertically; if the box is taller than the view, the row starts at 0.
        val top = (height - box).coerceAtLeast(0f) / 2
        digitPaint.textSize = box / 2
        digitPaint.color = 0xFF333333.toInt()
        for (i in 0 until figures) {
            val left = paddingLeft + i * (box + verCodeMargin)
            rect.set(left, top, left + box, top + box)
            // The box at index code.length, the next one to fill, is highlighted. When all boxes
            // are full, none is highlighted.
            boxPaint.color = if (i == code.length) 0xFF3D7BF7.toInt() else 0xFFDDDDDD.toInt()
            canvas.drawRoundRect(rect, 8f, 8f, boxPaint)
            code.getOrNull(i)?.let {
                canvas.drawText(it.toString(), rect.centerX(), rect.centerY() + digitPaint.textSize / 3, digitPaint)
            }
        }
    }
}
