/*
 * An ImageView that shows its picture fitted and centred, and lets two fingers zoom it (1x to 4x)
 * and one finger move a zoomed picture; a double tap switches between 1x and 2x.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PinchImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The picture is drawn with baseMatrix (the fit and centre) followed by zoomMatrix (the user's
     * gestures). drawMatrix holds their product and is rebuilt in applyMatrix.
     */
    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    /**
     * Current zoom relative to the fitted size, kept between MIN_ZOOM and MAX_ZOOM.
     */
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the new zoom and scales only by the part still allowed. For example, at 3.5x
            // a pinch factor of 1.5 would give 5.25, which is clamped to 4, so factor becomes
            // about 1.14.
            val target = (zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            val factor = target / zoom
            zoom = target
            // Scales around the fingers' focus point, so the spot under them stays in place.
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x the drag is not consumed and the picture does not move.
            if (zoom <= MIN_ZOOM) return false
            // The detector reports distance as the old position minus the new one, hence the
            // negation so the picture follows the finger.
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Any zoom above 1x goes back to 1x. From 1x it goes to 2x around the tapped point.
            val target = if (zoom > MIN_ZOOM) MIN_ZOOM else 2f
            zoomMatrix.postScale(target / zoom, target / zoom, e.x, e.y)
            zoom = target
            applyMatrix()
            return true
        }

        // Confirmed single taps and long presses are passed on as the view's click and long click,
        // because onTouchEvent consumes every event itself.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onLongPress(e: MotionEvent) {
            performLongClick()
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /**
     * The suppression covers the null check below, which Kotlin otherwise treats as always true
     * for a non-null val.
     */
    @Suppress("SENSELESS_COMPARISON")
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The superclass constructor may call this before the matrices exist; onSizeChanged fits the picture later.
        if (drawMatrix != null) reset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        reset()
    }

    /**
     * Back to the fitted, unzoomed picture (e.g. when a recycled view shows another image).
     */
    fun reset() {
        zoom = MIN_ZOOM
        zoomMatrix.reset()
        // Rebuilds the fit from scratch. With no drawable, a zero view size or a drawable without
        // intrinsic size, the base matrix stays the identity.
        baseMatrix.reset()
        val d = drawable
        if (d != null && width > 0 && height > 0 && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        applyMatrix()
    }

    private fun applyMatrix() {
        // At 1x any leftover translation or scale is dropped, so the picture snaps back to its
        // fitted place after zooming out.
        if (zoom <= MIN_ZOOM) zoomMatrix.reset()
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the scale detector first. The gesture detector is fed only while no
        // pinch is running, so a pinch does not also count as a scroll or tap.
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // 放大时由自身处理拖动，不交给 ViewPager
        parent?.requestDisallowInterceptTouchEvent(zoom > MIN_ZOOM || event.pointerCount > 1)
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true
    }

    companion object {
        /**
         * Zoom range: 1x is the fitted picture and 4x the largest allowed.
         */
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 4f
    }
}
