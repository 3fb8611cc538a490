/*
 * Draws a filled rounded rectangle with a triangular arrow behind its children, forming a
 * speech-bubble background for popups. Sizes start as dp defaults and can be overridden by XML
 * attributes. Each measure pass first pads the arrow side by the arrow height, so children stay
 * inside the body, and then rebuilds the path from the measured size. refresh rebuilds the path
 * after callers change the arrow offsets. dispatchDraw paints the path before the children, so
 * content always sits over the bubble.
 */
package com.elrelio.common.ui.popup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.elrelio.common.ui.R

class PopupContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Fill colour read at every draw; XML, backgroundColorInt or backgroundColorRes replace this
     * default.
     */
    @ColorInt
    var popupBackgroundColor: Int = ContextCompat.getColor(context, R.color.colorPopupBlackBg)

    var popupCornerRadio: Float = dp2px(6F)

    var popupArrowGravity: Gravity = Gravity.NONE

    /**
     * Arrow depth, perpendicular to its edge; it is also the padding added on that edge.
     */
    var popupArrowHeight: Float = dp2px(8F)

    /**
     * Length of the arrow base along its edge.
     */
    var popupArrowWidth: Float = dp2px(10F)

    private val popupBackgroundPath: Path by lazy {
        Path()
    }
    private val paint: Paint

    /**
     * Distance from the left edge to the start of the arrow base, used for TOP and BOTTOM arrows.
     * popupArrowOffsetY does the same from the top edge for LEFT and RIGHT arrows.
     */
    var popupArrowOffsetX: Float = 0F

    var popupArrowOffsetY: Float = 0F

    init {
        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeWidth = 0F
        }
        // Clears the no-draw flag that ViewGroups set by default, so the view takes the full draw
        // path.
        setWillNotDraw(false)

        // XML attributes override the defaults above. An unknown gravity number becomes NONE
        // through Gravity.from, and the TypedArray is recycled after reading.
        context.obtainStyledAttributes(attrs, R.styleable.PopupContainer).apply {
            popupBackgroundColor = getColor(
                R.styleable.PopupContainer_popupBackgroundColor, popupBackgroundColor
            )
            popupCornerRadio =
                getDimension(R.styleable.PopupContainer_popupCornerRadio, popupCornerRadio)
            popupArrowHeight =
                getDimension(R.styleable.PopupContainer_popupArrowHeight, popupArrowHeight)
            popupArrowWidth =
                getDimension(R.styleable.PopupContainer_popupArrowWidth, popupArrowWidth)
            popupArrowOffsetX =
                getDimension(R.styleable.PopupContainer_popupArrowOffsetX, popupArrowOffsetX)
            popupArrowOffsetY =
                getDimension(R.styleable.PopupContainer_popupArrowOffsetY, popupArrowOffsetY)
            popupArrowGravity = Gravity.from(
                getInt(
                    R.styleable.PopupContainer_popupArrowGravity,
                    popupArrowGravity.value
                )
            )
        }.recycle()
    }

    /**
     * The colour setters only store the value; a repaint needs refresh or invalidate.
     */
    fun backgroundColorRes(@ColorRes colorRes: Int) {
        popupBackgroundColor = ContextCompat.getColor(context, colorRes)
    }

    fun backgroundColorInt(@ColorInt colorInt: Int) {
        popupBackgroundColor = colorInt
    }

    /**
     * Converts dp to pixels with the display density; for example, 6 dp at density 3 is 18 px.
     */
    private fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Padding is set before measuring so children are measured inside the body. The path is built
     * afterwards because it depends on measuredWidth and measuredHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        resetPopupPadding()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        createPopupPath()
    }

    /**
     * Rebuilds the path from the current offsets and measured size without a new measure pass,
     * then schedules a redraw.
     */
    fun refresh() {
        createPopupPath()
        invalidate()
    }

    private fun resetPopupPadding() {
        when (popupArrowGravity) {
            Gravity.LEFT -> setPadding(popupArrowHeight.toInt(), 0, 0, 0)
            Gravity.TOP -> setPadding(0, popupArrowHeight.toInt(), 0, 0)
            Gravity.RIGHT -> setPadding(0, 0, popupArrowHeight.toInt(), 0)
            Gravity.BOTTOM -> setPadding(0, 0, 0, popupArrowHeight.toInt())
            // With NONE all padding is cleared, so the body fills the whole view.
            Gravity.NONE -> setPadding(0, 0, 0, 0)
            else -> Unit
        }
    }

    private fun createPopupPath() {
        popupBackgroundPath.reset()
        popupBackgroundPath.rewind()

        // The body is inset by the padding, which leaves the arrow strip empty. The triangle is
        // then added as a second closed subpath: a1 and a3 are the ends of its base on the body
        // edge, and a2 is the tip on the outer edge.
        popupBackgroundPath.addRoundRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            measuredWidth.toFloat() - paddingRight,
            measuredHeight.toFloat() - paddingBottom,
            floatArrayOf(
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio,
                popupCornerRadio
            ),
            Path.Direction.CW
        )

        var a1x = 0F
        var a1y = 0F

        var a2x = 0F
        var a2y = 0F

        var a3x = 0F
        var a3y = 0F

        when (popupArrowGravity) {
            Gravity.LEFT -> {
                // For LEFT, the base lies on x equal to the arrow height and the tip on x 0. The
                // base starts no higher than the top corner radius and ends no lower than the
                // bottom corner radius.
                a1x = popupArrowHeight
                a1y = Math.max(popupArrowOffsetY, popupCornerRadio)

                a2x = 0F
                a2y = (a1y + Math.min(
                    a1y + popupArrowWidth,
                    measuredHeight - popupCornerRadio
                )) / 2F

                a3x = popupArrowHeight
                a3y = Math.min(a1y + popupArrowWidth, measuredHeight - popupCornerRadio)
            }
            Gravity.TOP -> {
                // For TOP, the base start is clamped between the corner radius and the far corner,
                // and the base end stops at the far corner, keeping the arrow off the rounded
                // corners. For example, width 300, radius 18, arrow width 30 and offset 5 give a1x
                // 18, a3x 48 and tip a2x 33.
                a1x = Math.min(
                    Math.max(popupArrowOffsetX, popupCornerRadio),
                    measuredWidth - popupCornerRadio
                )
                a1y = popupArrowHeight

                a2x = (a1x + Math.min(
                    a1x + popupArrowWidth,
                    measuredWidth - popupCornerRadio
                )) / 2F
                a2y = 0F

                a3x = Math.min(a1x + popupArrowWidth, measuredWidth - popupCornerRadio)
                a3y = popupArrowHeight
            }
            Gravity.RIGHT -> {
                // Mirrors LEFT against the right edge, with the tip at measuredWidth.
                a1x = measuredWidth - popupArrowHeight
                a1y = Math.max(popupArrowOffsetY, popupCornerRadio)

                a2x = measuredWidth.toFloat()
                a2y = (a1y + Math.min(
                    a1y + popupArrowWidth,
                    measuredHeight - popupCornerRadio
                )) / 2

                a3x = measuredWidth - popupArrowHeight
                a3y = Math.min(a1y + popupArrowWidth, measuredHeight - popupCornerRadio)

            }
            Gravity.BOTTOM -> {
                // The base sits on the body's bottom edge with the tip at measuredHeight, and the
                // end of the base stops at the right corner radius.
                a1x = Math.max(popupArrowOffsetX, popupCornerRadio)
                a1y = measuredHeight - popupArrowHeight

                a2x = (a1x + Math.min(
                    a1x + popupArrowWidth,
                    measuredWidth - popupCornerRadio
                )) / 2F
                a2y = measuredHeight.toFloat()

                a3x = Math.min(a1x + popupArrowWidth, measuredWidth - popupCornerRadio)
                a3y = measuredHeight - popupArrowHeight
            }
            else -> {
            }
        }

        // With NONE all three points are still 0, so this subpath has no area and only the
        // rectangle is filled.
        popupBackgroundPath.moveTo(a1x, a1y)
        popupBackgroundPath.lineTo(a2x, a2y)
        popupBackgroundPath.lineTo(a3x, a3y)

        popupBackgroundPath.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Painting before super.dispatchDraw puts the bubble under the children.
        drawPopupBackground(canvas)
        super.dispatchDraw(canvas)
    }

    private fun drawPopupBackground(canvas: Canvas) {
        paint.color = popupBackgroundColor
        canvas.drawPath(popupBackgroundPath, paint)
    }

    /**
     * Clamps value into startValue..endValue, checking the lower bound first; for example, 5 in
     * 18..282 gives 18.
     */
    private fun rangeTo(value: Float, startValue: Float, endValue: Float): Float {
        return value.let {
            if (it < startValue) {
                startValue
            } else {
                if (it > endValue) endValue else it
            }
        }
    }

    /**
     * Gravity.from maps the integer popupArrowGravity attribute back through these numbers, and
     * any other number becomes NONE.
     */
    enum class Gravity(val value: Int) {
        NONE(0),
        LEFT(1),
        TOP(2),
        RIGHT(3),
        BOTTOM(4);

        companion object {
            fun from(value: Int): Gravity {
                return when (value) {
                    1 -> LEFT
                    2 -> TOP
                    3 -> RIGHT
                    4 -> BOTTOM
                    else -> NONE
                }
            }
        }
    }
}
