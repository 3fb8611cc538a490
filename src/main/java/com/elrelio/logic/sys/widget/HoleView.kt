/*
 * Draws a translucent overlay over the whole view with holes cut out where shapes have been
 * registered. The add methods store each hole as a Path in holeList, and every onDraw rebuilds
 * holePath from the current size, subtracts each stored hole from it and fills the result with
 * paint. Adding a hole does not redraw by itself, so it appears on the next draw.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.elrelio.logic.R

class HoleView : View {
    /**
     * Declared before paint so it is already set when paint's initializer copies it into the paint
     * color.
     */
    private var outerColor = ContextCompat.getColor(context, R.color.colorTranslucentBlack)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val holeList = mutableListOf<Path>()
    private val holePath = Path()
    private val paint = Paint().apply {
        isAntiAlias = true
        color = outerColor
    }

    fun addCircle(centerX: Float, centerY: Float, radius: Float) {
        val path = Path()
        path.addCircle(centerX, centerY, radius, Path.Direction.CW)
        holeList.add(path)
    }

    fun addRect(rect:RectF,radii: Float){
        addRect(rect.left,rect.top,rect.right,rect.bottom,radii)
    }

    fun addRect(rect: Rect, radii: Float) {
        addRect(
            rect.left.toFloat(),
            rect.top.toFloat(),
            rect.right.toFloat(),
            rect.bottom.toFloat(),
            radii
        )
    }

    /**
     * The eight radii are x and y radius for each of the four corners, all equal, so radii 8 gives
     * every corner a circular 8 by 8 curve.
     */
    fun addRect(left: Float, top: Float, right: Float, bottom: Float, radii: Float) {
        val path = Path()
        path.addRoundRect(
            left, top, right, bottom, floatArrayOf(
                radii, radii, radii, radii, radii, radii, radii, radii

            ), Path.Direction.CW

        )
        holeList.add(path)

    }

    fun addPath(path: Path) {
        // The caller's Path object itself is stored, so later changes to it show up on the next
        // draw.
        holeList.add(path)
    }

    // The whole view area with every hole cut out of it
    private fun preparePath() {
        holePath.apply {
            reset()
            rewind()
            // Starts from the full view bounds, so with no holes the entire view is covered.
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            holeList.forEach {
                // Each DIFFERENCE removes one hole; overlapping holes just merge into one larger
                // opening.
                op(it, Path.Op.DIFFERENCE)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        preparePath()
        canvas.drawPath(holePath, paint)
    }
}
