/*
 * Declares a text view that reads four attribute values and draws with a software layer and
 * anti-aliasing. It also declares a nested text view that paints only its first character with a
 * fixed two-color horizontal gradient and the rest with the normal paint.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.elrelio.logic.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    private var startColor = 0
    private var centerColor = 0
    private var endColor = 0
    private var orientation = 0
    private var linearGradient: LinearGradient? = null

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val array = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
        startColor = array.getColor(3, Color.TRANSPARENT)
        centerColor = array.getColor(0, Color.TRANSPARENT)
        endColor = array.getColor(1, Color.TRANSPARENT)
        orientation = array.getInt(2, 0)
        array.recycle()
        paint.isAntiAlias = true
    }

    class GradientFirstCharTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : AppCompatTextView(context, attrs) {

        /**
         * Empty text falls back to the standard drawing, since substring(0, 1) would throw on an
         * empty string.
         */
        override fun onDraw(canvas: Canvas) {
            val str = text.toString()
            if (str.isEmpty()) {
                super.onDraw(canvas)
                return
            }
            val p = paint
            // Text is placed by hand at the left compound padding and the baseline, so both
            // drawText calls share one origin.
            val offsetX = compoundPaddingLeft
            val offsetY = baseline

            val firstChar = str.substring(0, 1)
            // This width sets both the gradient's end x and where the remaining text starts; for a
            // 12px glyph at padding 8 the gradient spans x 8 to 20.
            val firstCharW = p.measureText(firstChar)

            val gradientOldShader = p.shader
            val oldColor = p.color

            // Only the first character is drawn with the gradient
            p.shader = LinearGradient(
                offsetX.toFloat(), 0f,
                (offsetX + firstCharW), 0f,
                intArrayOf(Color.parseColor("#ff00ff00"), Color.parseColor("#ff000000")), null,
                Shader.TileMode.CLAMP
            )
            canvas.drawText(firstChar, offsetX.toFloat(), offsetY.toFloat(), p)
            p.shader = null
            p.color = oldColor

            val otherChars = str.substring(1)
            canvas.drawText(otherChars, offsetX + firstCharW, offsetY.toFloat(), p)

            // Restoring the saved shader leaves the shared TextView paint as it was for later
            // draws.
            p.shader = gradientOldShader
        }
    }

}
