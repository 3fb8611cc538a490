/*
 * Renders a layout resource offscreen into a Bitmap. with inflates the layout without a parent and
 * sets the width to the display's real width by default. width, height and bind configure and
 * populate the view in a chain, and capture then measures, lays out and draws it. Call bind before
 * capture, since capture draws only the view's current state.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

class LayoutCapture private constructor(context: Context, layoutId: Int) {

    private var height: Int = 0
    private var backgroundColor = 0

    private var useArgb = false

    private var width: Int = 0

    private val view: View

    init {
        view = LayoutInflater.from(context).inflate(layoutId, null)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize includes the system bars, so the default width is the full physical screen
        // width.
        windowManager.defaultDisplay.getRealSize(point)
        width = point.x
    }

    fun width(width: Int): LayoutCapture {
        this.width = width
        return this
    }

    fun height(height: Int): LayoutCapture {
        this.height = height
        return this
    }

    fun bind(binder: (View) -> Unit): LayoutCapture {
        binder(view)
        return this
    }

    fun capture(): Bitmap? {
        // A width or height of zero or less is measured UNSPECIFIED, so the view takes its content
        // size on that axis. Height stays 0 unless set, so by default the view is as tall as its
        // content.
        val widthSpecHolder =
            if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val heightSpecHolder =
            if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        view.measure(widthSpecHolder, heightSpecHolder)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        // Only OutOfMemoryError yields null here; Bitmap.createBitmap throws
        // IllegalArgumentException for a zero measured size, and that is not caught.
        var bitmap: Bitmap? = createBitmapSafely(view.width, view.height)
        bitmap?.also { bitmapp ->
            Canvas().apply {
                setBitmap(bitmapp)
                save()
                drawColor(backgroundColor)
                view.draw(this)
                restore()
                setBitmap(null)
            }
        }
        return bitmap
    }

    private fun createBitmapSafely(width: Int, height: Int): Bitmap? {
        try {
            val config = if (useArgb) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            e.printErrorLog()
        }
        return null
    }

    companion object {
        fun with(context: Context, layoutId: Int) = LayoutCapture(context, layoutId)
    }


}
