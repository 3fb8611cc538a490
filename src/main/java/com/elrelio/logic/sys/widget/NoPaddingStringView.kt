/*
 * Draws a single string centred on the glyphs' measured bounds rather than on font metrics. The
 * empty space above and below the text that `TextView` leaves is therefore gone. Setting text,
 * size or colour redraws the view, and the bounds are measured again in every `onDraw`, so they
 * always match the current text and paint.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.elrelio.logic.R

/**
 * Desc: 居中显示控件
 */
class NoPaddingStringView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var text: String? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Backed by the paint rather than a field. Changing it also changes the colour or size used
     * the next time `onDraw` measures and draws.
     */
    var textSize: Float
        get() = paint.textSize
        set(value) {
            paint.textSize = value
            invalidate()
        }

    var textColor: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    private val bounds = Rect()
    private val paint = TextPaint().apply {
        isAntiAlias = true
        color = Color.BLACK
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoPaddingStringView)

        // Attributes are read by styleable index: 0 is the text, 1 the colour and 2 the size. A
        // missing colour or size keeps the paint default of black, 14sp.
        text = typedArray.getString(0)
        paint.color = typedArray.getColor(1, paint.color)
        paint.textSize = typedArray.getDimension(2, paint.textSize)

        typedArray.recycle()
    }

    private fun calcTextBounds() {
        val currentText = text
        // Null or empty text clears the bounds, so nothing is measured for a string that will not
        // be drawn.
        if (currentText.isNullOrEmpty()) {
            bounds.setEmpty()
        } else {
            paint.getTextBounds(currentText, 0, currentText.length, bounds)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        calcTextBounds()

        val textToUse = text
        if (!textToUse.isNullOrEmpty()) {
            // `bounds` is relative to the baseline, so its `top` is negative. For example, with
            // height 100 and bounds from top -30 to 0, the baseline y is 35 + 30 = 65. The glyphs
            // then cover y 35 to 65, centred exactly.
            canvas.drawText(
                    textToUse,
                    (width - bounds.width()) / 2f - bounds.left,
                    (height - bounds.height()) / 2f - bounds.top,
                    paint
            )
        }
    }

}
