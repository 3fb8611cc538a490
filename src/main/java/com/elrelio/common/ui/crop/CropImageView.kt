/*
 * Shows a picture fitted into the view with a crop frame over it. The frame is kept in picture
 * pixels (cropRect, within wholeImageRect); dragging inside it moves it, dragging near an edge or
 * corner resizes it. rotateImage turns the picture, and getCroppedImage cuts the framed part out.
 */
package com.elrelio.common.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The crop is edited only through touches and the cropRect setter. Changing the picture always
 * resets the frame to the whole picture.
 */
class CropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private var showCropOverlay = true
    /**
     * The frame is kept in picture pixels, not view pixels, so it survives a resize of the view.
     * imageToView converts it for drawing and hit tests.
     */
    private val crop = Rect()

    // 图片到视图的变换
    private val imageToView = Matrix()
    /**
     * This is the inverse of imageToView and is filled by updateMatrix. It maps finger positions
     * into picture pixels.
     */
    private val viewToImage = Matrix()

    private val maskPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    /**
     * Half-width, in view pixels, of the band that grabs an edge: 48 px at density 2.
     */
    private val touchArea = 24 * resources.displayMetrics.density
    /**
     * Smallest frame side, in picture pixels, that an edge drag leaves, unless the picture itself
     * is smaller.
     */
    private val minCropPx = 32

    // 拖动的边：左上右下，全部为移动
    private var dragEdges = BooleanArray(4)
    private var moving = false
    private var lastX = 0f
    private var lastY = 0f

    val wholeImageRect: Rect
        get() = Rect(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)

    /**
     * The getter hands out a copy, so changing that copy does not move the frame. The setter clips
     * the new frame to the picture. Rect.intersect leaves a frame that misses the picture entirely
     * as it was given.
     */
    var cropRect: Rect?
        get() = if (bitmap == null) null else Rect(crop)
        set(value) {
            if (value == null || bitmap == null) return
            crop.set(value)
            crop.intersect(wholeImageRect)
            invalidate()
        }

    /**
     * A new picture starts with the frame over all of it. With null, the frame becomes empty and
     * the old matrices stay, because updateMatrix returns early.
     */
    fun setImageBitmap(bmp: Bitmap?) {
        bitmap = bmp
        crop.set(wholeImageRect)
        updateMatrix()
        invalidate()
    }

    fun setShowCropOverlay(show: Boolean) {
        showCropOverlay = show
        invalidate()
    }

    /**
     * Builds a turned copy and shows it through setImageBitmap, which resets the frame to the
     * whole new picture. At 90 degrees a 400x300 picture becomes 300x400.
     */
    fun rotateImage(degrees: Int) {
        val src = bitmap ?: return
        val m = Matrix().apply { postRotate(degrees.toFloat()) }
        setImageBitmap(Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true))
    }

    fun getCroppedImage(): Bitmap? {
        val src = bitmap ?: return null
        if (crop.width() <= 0 || crop.height() <= 0) return null
        // createBitmap returns the shown bitmap itself for a frame over the whole picture: the
        // caller gets its own copy, which it may recycle.
        return Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height())
            .let { if (it === src) src.copy(src.config, false) else it }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    /**
     * Scales the picture evenly to fit inside the padded area and centres it. A 1000x500 picture
     * in a 500x500 view without padding is drawn at half size, 500x250, starting at y 125.
     */
    private fun updateMatrix() {
        val bmp = bitmap ?: return
        imageToView.setRectToRect(
            RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
            RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        imageToView.invert(viewToImage)
    }

    private fun cropInView(): RectF = RectF(crop).also { imageToView.mapRect(it) }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, imageToView, null)
        if (!showCropOverlay) return
        val frame = cropInView()
        val image = RectF(wholeImageRect).also { imageToView.mapRect(it) }
        // The mask is four bands over the picture around the frame: full-width bands above and
        // below it, then the parts left and right of it between its top and bottom. No area is
        // darkened twice.
        canvas.drawRect(image.left, image.top, image.right, frame.top, maskPaint)
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, maskPaint)
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, maskPaint)
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, maskPaint)
        canvas.drawRect(frame, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null || !showCropOverlay) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val f = cropInView()
                // Edges are checked in the order left, top, right, bottom. Each is picked when the
                // touch lies within touchArea of that edge's line along one axis, so a touch near
                // a corner picks two edges and resizes both.
                dragEdges = booleanArrayOf(
                    abs(event.x - f.left) < touchArea, abs(event.y - f.top) < touchArea,
                    abs(event.x - f.right) < touchArea, abs(event.y - f.bottom) < touchArea
                )
                // Moving needs a touch inside the frame but clear of every edge band. A touch that
                // is neither returns false, so this view gets no more events of that gesture.
                moving = dragEdges.none { it } && f.contains(event.x, event.y)
                lastX = event.x
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
                return moving || dragEdges.any { it }
            }
            MotionEvent.ACTION_MOVE -> {
                // Both the last and the current point are mapped into picture pixels, so the step
                // is in picture pixels: at half scale, a 3 view-pixel move gives 6.
                val p = floatArrayOf(lastX, lastY, event.x, event.y)
                viewToImage.mapPoints(p)
                val dx = (p[2] - p[0]).toInt()
                val dy = (p[3] - p[1]).toInt()
                // A step under one picture pixel truncates to 0 and returns without updating
                // lastX/lastY. Tiny moves therefore add up until they reach a whole pixel.
                if (dx == 0 && dy == 0) return true
                lastX = event.x
                lastY = event.y
                val whole = wholeImageRect
                if (moving) {
                    // The step is clipped so the frame stays inside the picture: with crop.left
                    // 10, a step of -30 becomes -10.
                    crop.offset(
                        dx.coerceIn(whole.left - crop.left, whole.right - crop.right),
                        dy.coerceIn(whole.top - crop.top, whole.bottom - crop.bottom)
                    )
                } else {
                    // Each edge stops at the picture border and at minCropPx from the opposite
                    // edge: with crop.right 100, the left edge can go no further than 68. maxOf
                    // and minOf keep the range from turning over when the frame is already
                    // thinner, since coerceIn throws on an empty range.
                    if (dragEdges[0]) crop.left = (crop.left + dx).coerceIn(whole.left, maxOf(whole.left, crop.right - minCropPx))
                    if (dragEdges[1]) crop.top = (crop.top + dy).coerceIn(whole.top, maxOf(whole.top, crop.bottom - minCropPx))
                    if (dragEdges[2]) crop.right = (crop.right + dx).coerceIn(minOf(crop.left + minCropPx, whole.right), whole.right)
                    if (dragEdges[3]) crop.bottom = (crop.bottom + dy).coerceIn(minOf(crop.top + minCropPx, whole.bottom), whole.bottom)
                }
                invalidate()
                return true
            }
        }
        // Up, cancel and any other action end here with nothing left to do.
        return true
    }
}
