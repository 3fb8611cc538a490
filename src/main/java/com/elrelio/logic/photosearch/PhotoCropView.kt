/*
 * Shows a bitmap scaled into the padded content area and lets the user drag a crop frame over it,
 * then copies the framed part of the bitmap into a new bitmap. Layout runs reCalcRect, which
 * derives four rectangles in a fixed chain: viewRect, then bitmapRect, then dragRect (where they
 * overlap), then cropRect (kept inside dragRect). Touch events pick one drag type on the first
 * move and then apply each later move's offset to cropRect. Two ValueAnimators, one for scale-type
 * changes and one for crop resets, recompute the rectangles on every frame. onDraw paints the
 * image, the dim mask, the grid and the frame from the same rectangles.
 */
package com.elrelio.logic.photosearch

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.min

/**
 * All geometry is in view pixels. bitmapRect can reach past the view edges under CENTER_CROP, but
 * cropRect is always re-clipped to dragRect after a drag or a layout pass.
 */
class PhotoCropView : View {

    /* 拖动类型 */
    private enum class DragType {
        /* 4个角 */
        PLT, PLB, PRB, PRT,
        /* 4个边 */
        SL, SB, SR, ST,
        /* 拖动整个裁剪区域 */
        A,
        /* NONE */
        N
    }

    /* 缩放类型 */
    enum class ScaleType {
        /* 图片适应视图，以较小的边为准，完全显示图片 */
        CENTER_FIT,
        /* 图片填充视图，以较大的边为准，填充时，部分图片会被裁剪不在视图内 */
        CENTER_CROP
    }

    /* 背景遮罩颜色 */
    private var maskColor = ColorUtils.setAlphaComponent(Color.BLACK, 150)

    /* 四个角颜色 */
    private var cornerColor = Color.WHITE

    /* 四条边颜色 */
    private var sideColor = Color.WHITE

    /* 每个角的长度 */
    private var cornerLength = 30f

    /* 每个角的宽度 */
    private var cornerWidth = 9f

    /* 四条边的宽度 */
    private var sideWidth = 3f

    /* 九宫格个数 */
    private var gridCount = 3

    /* 九宫格宽度 */
    private var gridWidth = 1f

    /* 九宫格颜色 */
    private var gridColor = ColorUtils.setAlphaComponent(Color.WHITE, 150)

    /* touch角后，角的判定半径 */
    private var cornerTouchedRadius = cornerLength

    /* touch边后，边的判定半径 */
    private var sideTouchedRadius = cornerLength

    /* 视图区域矩形 */
    private var viewRect = RectF()

    /* 原始图片矩形 */
    private var bitmapRect = RectF()

    /* 可拖动区域矩形 */
    private var dragRect = RectF()

    /* 裁剪区域矩形 */
    private var cropRect = RectF()

    /* corp是否使用过拖拽区域 */
    private var isCorpRectUseDragged = false

    /* 画笔 */
    private val paint = Paint()

    /* 图片专用矩阵 */
    private val bMatrix = Matrix()

    /* 当前ScaleType */
    private var currScaleType = ScaleType.CENTER_CROP

    /* 上一次ScaleType */
    private var lastScaleType = ScaleType.CENTER_CROP

    /* 记录Touch过的角 */
    private val touchingPTypes = arrayListOf<DragType>()

    /* 记录Touch过的边 */
    private val touchingSTypes = arrayListOf<DragType>()

    /* Touch的开始点 */
    private val touchDownPoint = PointF()

    /* Touch的移动点 */
    private val touchMovePoint = PointF()

    /* 记录上次的移动点 */
    private val touchLastPoint = PointF()

    /* ScaleType切换的动画 */
    private var scaleTypeAnim: ValueAnimator? = null

    /* ScaleType切换的起始状态 */
    private val fromBitmapRect = RectF()

    /* ScaleType切换的结束状态 */
    private val toBitmapRect = RectF()

    /* Corp重置的动画 */
    private var resetCropAnim: ValueAnimator? = null

    /* Corp重置的起始状态 */
    private var fromCropRect = RectF()

    /* Corp重置的结束状态 */
    private var toCropRect = RectF()

    /* 原始图片 */
    private var bitmap: Bitmap? = null

    /* 当前拖拽类型 */
    private var dragType: DragType? = null

    /* _是否触摸中 */
    private var isTouching = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Each attribute falls back to the field's current value when the layout does not set it.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoCropView)

        maskColor =
            ta.getColor(R.styleable.PhotoCropView_cropMaskColor, maskColor)

        cornerColor =
            ta.getColor(R.styleable.PhotoCropView_cropCornerColor, cornerColor)

        sideColor =
            ta.getColor(R.styleable.PhotoCropView_cropSideColor, sideColor)

        cornerLength =
            ta.getDimension(R.styleable.PhotoCropView_cropCornerLength, cornerLength)

        cornerWidth =
            ta.getDimension(R.styleable.PhotoCropView_cropCornerWidth, cornerWidth)

        sideWidth =
            ta.getDimension(R.styleable.PhotoCropView_cropSideWidth, sideWidth)

        // Both touch radii default to the resolved cornerLength rather than to their own initial
        // values, so a larger cropCornerLength also widens the hit areas unless a radius is given.
        cornerTouchedRadius =
            ta.getDimension(R.styleable.PhotoCropView_cropCornerTouchedRadius, cornerLength)

        sideTouchedRadius =
            ta.getDimension(R.styleable.PhotoCropView_cropSideTouchedRadius, cornerLength)

        gridCount =
            ta.getInteger(R.styleable.PhotoCropView_cropGridCount, gridCount)

        gridWidth =
            ta.getDimension(R.styleable.PhotoCropView_cropGridWidth, gridWidth)

        gridColor =
            ta.getColor(R.styleable.PhotoCropView_cropGridColor, gridColor)

        // The TypedArray must be recycled once read; no attribute is read after this.
        ta.recycle()

    }

    /**
     * 重置裁剪区域
     * */
    fun resetCorp() {
        // Clearing the flag makes calcDefaultCropRect ignore the current frame and return the
        // inset default, which the reset animation then moves toward.
        this.isCorpRectUseDragged = false
        fromCropRect.set(cropRect)
        startResetCorpAnim()
    }

    /**
     * 设置视图缩放类型
     * */
    fun setScaleType(scaleType: ScaleType) {

        if (currScaleType == scaleType) {
            return
        }

        // The type is recorded even when there is no bitmap, so the next layout pass uses the new
        // type without animating.
        lastScaleType = currScaleType
        currScaleType = scaleType

        val bitmap = this.bitmap ?: return
        if (bitmap.isRecycled) {
            return
        }

        // The animation moves bitmapRect from the rect of lastScaleType to the rect of
        // currScaleType.
        startBitmapRectAnim()

    }

    /**
     * 设置图片
     * */
    fun setBitmap(bitmap: Bitmap?) {

        this.bitmap = bitmap
        // requestLayout leads to onLayout and so to reCalcRect, which fits the new bitmap.
        // isCorpRectUseDragged is left unchanged, so a frame the user dragged earlier is clipped
        // to the new image rather than reset.
        requestLayout()

    }

    /**
     * 截取已裁剪的Bitmap
     * */
    fun cropBitmap(): Bitmap? {

        // Returns null when there is no bitmap or it has been recycled.
        bitmap ?: return null
        if (bitmap!!.isRecycled) {
            return null
        }

        val origWidth = bitmap!!.width.toFloat()
        val origHeight = bitmap!!.height.toFloat()
        val viewWidth = bitmapRect.width()
        val viewHeight = bitmapRect.height()
        // wr and hr are bitmap pixels per view pixel. For example, a 2000 px wide bitmap shown 500
        // px wide gives wr = 4, so a 200 px wide crop frame yields an 800 px wide output.
        val wr = origWidth / viewWidth
        val hr = origHeight / viewHeight

        val outWidth = (cropRect.width() * wr).toInt()
        val outHeight = (cropRect.height() * hr).toInt()
        // RGB_565 has no alpha channel, so transparent pixels in the source come out opaque in the
        // result.
        val outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565)

        val canvas = Canvas(outBitmap)
        // Shifting the canvas by the frame's offset inside bitmapRect, scaled into bitmap pixels,
        // places the framed part of the unscaled bitmap at the output's origin. With wr = 4 and
        // the frame 50 px right of the image edge, the shift is -200 px.
        canvas.translate(-wr * (cropRect.left - bitmapRect.left), -hr * (cropRect.top - bitmapRect.top))
        canvas.drawBitmap(bitmap!!, 0f, 0f, null)

        return outBitmap
    }

    /**
     * Returns true for every event so the view keeps getting the MOVE and UP events of the
     * gesture. It redraws after each event, because the grid is shown only while isTouching.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                touchDownPoint.set(event.x, event.y)
                touchLastPoint.set(event.x, event.y)
                initDragType()
            }
            MotionEvent.ACTION_MOVE -> {
                // Order matters here. calcDragType compares against the down point and fixes the
                // type once per gesture. updateCropRect applies only the step since
                // touchLastPoint. touchLastPoint is updated last, so the next move is measured
                // from this one.
                touchMovePoint.set(event.x, event.y)
                // 根据移动方向决定拖动类型
                calcDragType()
                // 更新裁剪区域大小
                updateCropRect()
                touchLastPoint.set(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                isTouching = false
            }
            MotionEvent.ACTION_CANCEL -> {
                isTouching = false
            }
        }
        invalidate()
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Rebuilding the rectangles on every layout keeps them in step with size, padding and
        // bitmap changes.
        reCalcRect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The image goes first and the mask over it. The grid and frame are drawn last so they sit
        // above the dimming.
        drawBitmap(canvas)
        drawMask(canvas)
        drawGrid(canvas)
        drawCrop(canvas)
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the update listeners from calling reCalcRect or invalidate after the
        // view leaves the window.
        resetCropAnim?.cancel()
        scaleTypeAnim?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * 重新计算矩形
     * */
    private fun reCalcRect() {
        // Each step reads the result of the one before it: bitmapRect needs the view size,
        // dragRect intersects viewRect and bitmapRect, and cropRect is clipped to dragRect.
        calcViewRect()
        calcBitmapRect()
        calcDragRect()
        calcCropRect()
    }

    /**
     * 根据切换类型，开始切换变换
     * */
    private fun startBitmapRectAnim() {

        scaleTypeAnim?.cancel()
        // Any running switch is cancelled first, so only one animator drives bitmapRect at a time.
        scaleTypeAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 400L
            // Each frame recomputes every rectangle, so dragRect and cropRect follow the image as
            // it grows or shrinks.
            addUpdateListener {
                reCalcRect()
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Clearing the field when the animation ends sends calcBitmapRect back to its
                    // direct, non-animated branch.
                    scaleTypeAnim = null
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
        }
        scaleTypeAnim?.start()
    }

    /**
     * 开始重置Corp的动画
     * */
    private fun startResetCorpAnim() {
        resetCropAnim?.cancel()
        // Built the same way as the scale-type animator, but each frame recomputes only cropRect.
        resetCropAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 400L
            addUpdateListener {
                // calcCropRect reads resetCropAnim's animatedFraction, so this field must stay set
                // until the animation ends.
                calcCropRect()
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    resetCropAnim = null
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
        resetCropAnim?.start()
    }

    /**
     * 计算视图区域的矩形
     * */
    private fun calcViewRect() {

        // The content size excludes padding. A non-positive size empties viewRect, which then
        // empties dragRect, so nothing is cropped or masked.
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()

        if (width <= 0f || height <= 0f) {
            viewRect.setEmpty()
            return
        }

        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = this.width - paddingRight.toFloat()
        val bottom = this.height - paddingBottom.toFloat()

        viewRect.set(left, top, right, bottom)
    }

    /**
     * 计算图片矩形
     * */
    private fun calcBitmapRect() {

        // While the switch animation runs, both end rects are recomputed on every frame, so a size
        // change partway through still lands on the right final rect.
        if (scaleTypeAnim != null) {

            calcScaleTypeRect(lastScaleType, fromBitmapRect)
            calcScaleTypeRect(currScaleType, toBitmapRect)

            // Linear interpolation of each edge. For example, left moving from 0 to -500 is at
            // -250 when the fraction is 0.5.
            val progress = scaleTypeAnim?.animatedFraction ?: 1f
            val currLeft = fromBitmapRect.left + (toBitmapRect.left - fromBitmapRect.left) * progress
            val currTop = fromBitmapRect.top + (toBitmapRect.top - fromBitmapRect.top) * progress
            val currRight = fromBitmapRect.right + (toBitmapRect.right - fromBitmapRect.right) * progress
            val currBottom = fromBitmapRect.bottom + (toBitmapRect.bottom - fromBitmapRect.bottom) * progress

            bitmapRect.set(currLeft, currTop, currRight, currBottom)

        } else {

            calcScaleTypeRect(currScaleType, bitmapRect)

        }

    }

    /**
     * 将图片矩形到ScaleType对应的矩形上，存储到rect中，若失败，rect为空
     * */
    private fun calcScaleTypeRect(scaleType: ScaleType, rect: RectF): RectF {

        rect.setEmpty()

        // The rect is cleared first, so every early return reports failure as an empty rect.
        val bitmap = this.bitmap ?: return rect
        if (bitmap.isRecycled) {
            return rect
        }

        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()

        if (viewWidth <= 0f || viewHeight <= 0f || bitmapWidth <= 0f || bitmapHeight <= 0f) {
            return rect
        }

        val bitmapRatio = bitmapWidth / bitmapHeight
        val viewRatio = viewWidth / viewHeight
        val currWidth: Float
        val currHeight: Float
        when (scaleType) {
            ScaleType.CENTER_FIT -> {
                // CENTER_FIT matches the relatively longer side. For a 2000x1000 bitmap in a
                // 1000x1000 area (ratio 2 > 1), width becomes 1000 and height 500.
                if (bitmapRatio > viewRatio) {
                    currWidth = viewWidth
                    currHeight = bitmapHeight / bitmapWidth * currWidth
                } else if (bitmapRatio < viewRatio) {
                    currHeight = viewHeight
                    currWidth = bitmapWidth / bitmapHeight * currHeight
                } else {
                    currWidth = viewWidth
                    currHeight = viewHeight
                }
            }
            ScaleType.CENTER_CROP -> {
                // CENTER_CROP matches the relatively shorter side. The same 2000x1000 bitmap gets
                // height 1000 and width 2000, so it overflows the area horizontally.
                if (bitmapRatio > viewRatio) {
                    currHeight = viewHeight
                    currWidth = bitmapWidth / bitmapHeight * currHeight
                } else if (bitmapRatio < viewRatio) {
                    currWidth = viewWidth
                    currHeight = bitmapHeight / bitmapWidth * currWidth
                } else {
                    currWidth = viewWidth
                    currHeight = viewHeight
                }
            }
            else -> {
                currWidth = viewWidth
                currHeight = viewHeight
            }
        }

        // Centering inside the padded area. In the CENTER_CROP example, left = paddingLeft + (1000
        // - 2000) / 2 = paddingLeft - 500, a negative offset that puts the overflow equally off
        // both sides.
        val left = paddingLeft + ((viewWidth - currWidth) / 2f)
        val top = paddingTop + ((viewHeight - currHeight) / 2f)
        rect.set(left, top, left + currWidth, top + currHeight)

        return rect
    }

    /**
     * 计算Corp的默认矩形
     * isCorpRectUseDragged为true时，若能取交集，就取交集
     * isCorpRectUseDragged为false时，则为默认矩形
     *
     * @param cropRect 用于存储计算结果，若失败，cropRect为空
     * */
    private fun calcDefaultCropRect(cropRect: RectF) {

        // Without a draggable area there is no valid frame, so the crop is emptied and the mask,
        // grid and frame are not drawn.
        if (dragRect.isEmpty) {
            cropRect.setEmpty()
            return
        }

        // The default frame is inset by p/2 (about 10%) on each side. A dragRect 1000 px wide
        // gives paddingW = 100, so the frame spans 100 to 900 relative to dragRect.left.
        val p = 0.19999999f
        val paddingW = dragRect.width() * p / 2f
        val paddingH = dragRect.height() * p / 2f
        // A frame the user has moved is only clipped to dragRect, for example after a scale-type
        // switch shrinks the image. If the two do not overlap, the result has left >= right or top
        // >= bottom and counts as empty.
        if (!cropRect.isEmpty && isCorpRectUseDragged) {
            val l = max(dragRect.left, cropRect.left)
            val t = max(dragRect.top, cropRect.top)
            val r = min(dragRect.right, cropRect.right)
            val b = min(dragRect.bottom, cropRect.bottom)
            cropRect.set(l, t, r, b)
        } else {
            cropRect.set(
                dragRect.left + paddingW,
                dragRect.top + paddingH,
                dragRect.right - paddingW,
                dragRect.bottom - paddingH
            )
        }

    }

    /**
     * 计算Crop矩形，若有动画，则取动画结果
     * */
    private fun calcCropRect() {

        // During a reset, the start rect is taken from dragRect on every frame, so the frame
        // visibly shrinks from the whole draggable area to the inset default.
        if (resetCropAnim != null) {

            fromCropRect.set(dragRect)
            calcDefaultCropRect(toCropRect)

            val progress = resetCropAnim!!.animatedFraction
            val l = fromCropRect.left + (toCropRect.left - fromCropRect.left) * progress
            val t = fromCropRect.top + (toCropRect.top - fromCropRect.top) * progress
            val r = fromCropRect.right + (toCropRect.right - fromCropRect.right) * progress
            val b = fromCropRect.bottom + (toCropRect.bottom - fromCropRect.bottom) * progress

            cropRect.set(l, t, r, b)
        } else {

            // Outside a reset this clips a dragged frame, or rebuilds the default frame if none
            // has been dragged.
            calcDefaultCropRect(cropRect)

        }

    }

    /**
     * 计算可以拖拽的矩形区域，若失败，dragRect为空
     * */
    private fun calcDragRect() {
        // dragRect is the part of the image that is actually on screen. Either input being empty
        // leaves nothing to crop.
        if (viewRect.isEmpty) {
            dragRect.setEmpty()
            return
        }
        if (bitmapRect.isEmpty) {
            dragRect.setEmpty()
            return
        }
        // Under CENTER_CROP the image overflows, so this yields viewRect. Under CENTER_FIT the
        // image lies inside the view, so it yields bitmapRect.
        val maxLeft = max(viewRect.left, bitmapRect.left)
        val maxTop = max(viewRect.top, bitmapRect.top)
        val minRight = min(viewRect.right, bitmapRect.right)
        val minBottom = min(viewRect.bottom, bitmapRect.bottom)
        dragRect.set(maxLeft, maxTop, minRight, minBottom)
    }

    /**
     * 初始化拖拽类型
     * */
    private fun initDragType() {

        // Runs on ACTION_DOWN and records what lies under the down point. The else-if chain stores
        // at most one entry, and corners are tested before sides, so a touch inside both a corner
        // box and a side box counts as the corner.
        dragType = null

        val target = cropRect
        touchingPTypes.clear()
        touchingSTypes.clear()
        // Corners are tested in the order LT, LB, RB, RT. Where corner boxes overlap on a very
        // small frame, the earlier corner wins.
        if (isTouchCorner(target.left, target.top)) {
            touchingPTypes.add(DragType.PLT)
        } else if (isTouchCorner(target.left, target.bottom)) {
            touchingPTypes.add(DragType.PLB)
        } else if (isTouchCorner(target.right, target.bottom)) {
            touchingPTypes.add(DragType.PRB)
        } else if (isTouchCorner(target.right, target.top)) {
            touchingPTypes.add(DragType.PRT)
        } else if (isTouchSide(target.left, target.top, target.left, target.bottom)) {
            touchingSTypes.add(DragType.SL)
        } else if (isTouchSide(target.left, target.bottom, target.right, target.bottom)) {
            touchingSTypes.add(DragType.SB)
        } else if (isTouchSide(target.right, target.top, target.right, target.bottom)) {
            touchingSTypes.add(DragType.SR)
        } else if (isTouchSide(target.left, target.top, target.right, target.top)) {
            touchingSTypes.add(DragType.ST)
        }

    }

    /**
     * 计算拖拽类型
     * */
    private fun calcDragType() {

        // The type is fixed on the first move of a gesture and kept until the next ACTION_DOWN
        // resets it to null.
        if (dragType != null) {
            return
        }

        val dx = touchMovePoint.x - touchDownPoint.x
        val dy = touchMovePoint.y - touchDownPoint.y

        // A direction match is preferred. Because the lists hold at most one entry, first()
        // returns that same recorded handle even when the first move has dx or dy of zero or
        // points the other way.
        dragType = if (touchingPTypes.isNotEmpty()) {
            when {
                dx < 0 && dy < 0 && touchingPTypes.contains(DragType.PLT) -> DragType.PLT
                dx < 0 && dy > 0 && touchingPTypes.contains(DragType.PLB) -> DragType.PLB
                dx > 0 && dy > 0 && touchingPTypes.contains(DragType.PRB) -> DragType.PRB
                dx > 0 && dy < 0 && touchingPTypes.contains(DragType.PRT) -> DragType.PRT
                else -> touchingPTypes.first()
            }
        } else if (touchingSTypes.isNotEmpty()) {
            when {
                dx < 0 && touchingSTypes.contains(DragType.SL) -> DragType.SL
                dx > 0 && touchingSTypes.contains(DragType.SR) -> DragType.SR
                dy < 0 && touchingSTypes.contains(DragType.ST) -> DragType.ST
                dy > 0 && touchingSTypes.contains(DragType.SB) -> DragType.SB
                else -> touchingSTypes.first()
            }
        } else if (isTouchArea()) {
            // A down point inside the frame but away from its handles moves the whole frame.
            DragType.A
        } else {
            // N moves nothing, but updateCropRect still treats the gesture as a drag.
            DragType.N
        }
    }

    /**
     * 更新CropRect的大小
     * */
    private fun updateCropRect() {
        // Nothing happens before calcDragType has run, which means ACTION_DOWN alone never changes
        // the frame.
        if (dragType == null) {
            return
        }
        // Any drag, including type N, marks the frame as user-set, so later layouts clip it
        // instead of replacing it with the default.
        isCorpRectUseDragged = true
        // The offset is incremental from the previous move. Using the down point instead would
        // apply the full offset again on every event.
        val dx = touchMovePoint.x - touchLastPoint.x
        val dy = touchMovePoint.y - touchLastPoint.y
        when (dragType) {
            DragType.PLT -> setCropRectLT(dx, dy)
            DragType.PLB -> setCropRectLB(dx, dy)
            DragType.PRB -> setCropRectRB(dx, dy)
            DragType.PRT -> setCropRectRT(dx, dy)
            DragType.SL -> setCropRectL(dx)
            DragType.SB -> setCropRectB(dy)
            DragType.SR -> setCropRectR(dx)
            DragType.ST -> setCropRectT(dy)
            DragType.A -> setCropRectLTRB(dx, dy)
            else -> {}
        }
        // Re-clipping runs after every step, so a frame pushed past dragRect by the minimum-size
        // rule is pulled back inside.
        calcCropRect()
        invalidate()
    }

    private fun setCropRectL(dx: Float) {
        // The minimum-width rule is checked before the bounds rule. For example, with right = 300,
        // left = 200 and dx = +90, left becomes 290; the width of 10 is below 30, so left is set
        // to 270.
        cropRect.left += dx
        if (cropRect.width() < cornerLength) {
            cropRect.left = cropRect.right - cornerLength
        } else if (cropRect.left < dragRect.left) {
            cropRect.left = dragRect.left
        }
    }

    private fun setCropRectT(dy: Float) {
        // Same rules as the left edge, applied to the top with cornerLength as the minimum height.
        cropRect.top += dy
        if (cropRect.height() < cornerLength) {
            cropRect.top = cropRect.bottom - cornerLength
        } else if (cropRect.top < dragRect.top) {
            cropRect.top = dragRect.top
        }
    }

    private fun setCropRectR(dx: Float) {
        // Keeps the width at least cornerLength by moving the right edge, then clamps it to
        // dragRect.right.
        cropRect.right += dx
        if (cropRect.width() < cornerLength) {
            cropRect.right = cropRect.left + cornerLength
        } else if (cropRect.right > dragRect.right) {
            cropRect.right = dragRect.right
        }
    }

    private fun setCropRectB(dy: Float) {
        // Keeps the height at least cornerLength by moving the bottom edge, then clamps it to
        // dragRect.bottom.
        cropRect.bottom += dy
        if (cropRect.height() < cornerLength) {
            cropRect.bottom = cropRect.top + cornerLength
        } else if (cropRect.bottom > dragRect.bottom) {
            cropRect.bottom = dragRect.bottom
        }
    }

    private fun setCropRectLT(dx: Float, dy: Float) {
        // A corner drag is the two edge drags applied one after the other, each with its own
        // clamp.
        setCropRectL(dx)
        setCropRectT(dy)
    }

    private fun setCropRectLB(dx: Float, dy: Float) {
        setCropRectL(dx)
        setCropRectB(dy)
    }

    private fun setCropRectRB(dx: Float, dy: Float) {
        setCropRectR(dx)
        setCropRectB(dy)
    }

    private fun setCropRectRT(dx: Float, dy: Float) {
        setCropRectR(dx)
        setCropRectT(dy)
    }

    private fun setCropRectLTRB(dx: Float, dy: Float) {

        val maxMoveDx: Float
        val maxMoveDy: Float

        // Moves the frame without resizing it, limiting the step so the frame stays inside
        // dragRect. For example, left = 110, dragRect.left = 100 and dx = -30 gives a step of -10.
        if (cropRect.left + dx < dragRect.left) {
            maxMoveDx = dragRect.left - cropRect.left
        } else if (cropRect.right + dx > dragRect.right) {
            maxMoveDx = dragRect.right - cropRect.right
        } else {
            maxMoveDx = dx
        }

        if (cropRect.top + dy < dragRect.top) {
            maxMoveDy = dragRect.top - cropRect.top
        } else if (cropRect.bottom + dy > dragRect.bottom) {
            maxMoveDy = dragRect.bottom - cropRect.bottom
        } else {
            maxMoveDy = dy
        }

        // All four edges move by the same limited step, which keeps the frame's width and height
        // unchanged.
        cropRect.left += maxMoveDx
        cropRect.top += maxMoveDy
        cropRect.right += maxMoveDx
        cropRect.bottom += maxMoveDy

    }

    private fun isTouchCorner(cornerX: Float, cornerY: Float): Boolean {
        // The hit area is a square 2 × cornerTouchedRadius wide, centred on the corner.
        val left = cornerX - cornerTouchedRadius
        val top = cornerY - cornerTouchedRadius
        val right = cornerX + cornerTouchedRadius
        val bottom = cornerY + cornerTouchedRadius
        return isTouchDownPointInside(left, top, right, bottom)
    }

    private fun isTouchSide(sideX1: Float, sideY1: Float, sideX2: Float, sideY2: Float): Boolean {
        // The points must be passed top-left end first. The box runs the length of the side and
        // extends sideTouchedRadius past it in every direction.
        val left = sideX1 - sideTouchedRadius
        val top = sideY1 - sideTouchedRadius
        val right = sideX2 + sideTouchedRadius
        val bottom = sideY2 + sideTouchedRadius
        return isTouchDownPointInside(left, top, right, bottom)
    }

    private fun isTouchArea(): Boolean {
        // Uses the frame itself, without any touch margin.
        return isTouchDownPointInside(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
    }

    private fun isTouchDownPointInside(l: Float, t: Float, r: Float, b: Float): Boolean {
        // Every hit test reads the down point, not the current move point, so the handle is
        // decided where the finger first landed. The bounds are inclusive.
        val x = touchDownPoint.x
        val y = touchDownPoint.y
        return l <= x && x <= r && t <= y && y <= b
    }

    private fun drawBitmap(canvas: Canvas) {

        val bitmap = this.bitmap ?: return
        if (bitmap.isRecycled) {
            return
        }

        // The bitmap is stretched onto bitmapRect, so the view always shows exactly what
        // cropBitmap copies.
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val viewWidth = bitmapRect.width()
        val viewHeight = bitmapRect.height()

        canvas.save()
        bMatrix.reset()
        // The translation is applied first and the scale pivots on bitmapRect's top-left, so that
        // corner stays fixed. For example, 2000x1000 drawn into 1000x500 scales by 0.5 on both
        // axes.
        bMatrix.postTranslate(bitmapRect.left, bitmapRect.top)
        bMatrix.postScale(viewWidth / bitmapWidth, viewHeight / bitmapHeight, bitmapRect.left, bitmapRect.top)
        canvas.drawBitmap(bitmap, bMatrix, null)
        canvas.restore()
    }

    private fun drawMask(canvas: Canvas) {

        // Eight rectangles tile everything outside the frame across the full view, padding
        // included, leaving the frame area undimmed.
        if (cropRect.isEmpty) {
            return
        }

        val paint = this.paint
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        paint.color = this.maskColor

        val cropRect = this.cropRect

        canvas.save()
        // LT
        canvas.drawRect(0f, 0f, cropRect.left, cropRect.top, this.paint)
        // L
        canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, this.paint)
        // LB
        canvas.drawRect(0f, cropRect.bottom, cropRect.left, height.toFloat(), this.paint)
        // B
        canvas.drawRect(cropRect.left, cropRect.bottom, cropRect.right, height.toFloat(), this.paint)
        // RB
        canvas.drawRect(cropRect.right, cropRect.bottom, width.toFloat(), height.toFloat(), this.paint)
        // R
        canvas.drawRect(cropRect.right, cropRect.top, width.toFloat(), cropRect.bottom, this.paint)
        // RT
        canvas.drawRect(cropRect.right, 0f, width.toFloat(), cropRect.top, this.paint)
        // T
        canvas.drawRect(cropRect.left, 0f, cropRect.right, cropRect.top, this.paint)
        canvas.restore()
    }

    private fun drawGrid(canvas: Canvas) {

        // The grid is shown only during a touch, and only when it would have at least one interior
        // line.
        if (!isTouching) {
            return
        }

        if (cropRect.isEmpty) {
            return
        }

        if (gridCount <= 1) {
            return
        }

        val paint = this.paint
        paint.strokeWidth = gridWidth
        paint.style = Paint.Style.STROKE
        paint.color = gridColor

        // 先绘制九宫格的横线
        for (i in 1 until gridCount) {
            val top = cropRect.top
            val h = cropRect.height()
            // Interior lines at i/gridCount of the frame. With gridCount 3 there are two lines
            // each way, at 1/3 and 2/3.
            val hp = h / gridCount
            drawGridLineH(canvas, top + hp * i)
        }

        // 绘制九宫格的竖线
        for (i in 1 until gridCount) {
            val left = cropRect.left
            val w = cropRect.width()
            val wp = w / gridCount
            drawGridLineV(canvas, left + wp * i)
        }

    }

    private fun drawGridLineH(canvas: Canvas, y: Float) {
        // Spans the frame's current width at the given y.
        canvas.drawLine(cropRect.left, y, cropRect.right, y, paint)
    }

    private fun drawGridLineV(canvas: Canvas, x: Float) {
        // Spans the frame's current height at the given x.
        canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint)
    }

    /**
     * 绘制裁剪框
     * */
    private fun drawCrop(canvas: Canvas) {

        // The shared paint is reconfigured before each part, because drawMask and drawGrid leave
        // it in a different style.
        if (cropRect.isEmpty) {
            return
        }

        val paint = this.paint
        paint.strokeWidth = sideWidth
        paint.style = Paint.Style.STROKE
        paint.color = sideColor

        canvas.save()
        // The outline stroke is centred on the frame's edge, so half of sideWidth falls outside
        // the frame.
        canvas.drawRect(cropRect, this.paint)
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        paint.color = cornerColor
        // The corner marks are filled bars drawn over the outline, each lying inside the frame.
        drawCropCornerLT(canvas)
        drawCropCornerLB(canvas)
        drawCropCornerRB(canvas)
        drawCropCornerRT(canvas)
        canvas.restore()
    }

    private fun drawCropCornerLT(canvas: Canvas) {
        // Two overlapping bars form an L: one cornerLength long and cornerWidth thick along the
        // top, one along the left side.
        canvas.drawRect(cropRect.left, cropRect.top, cropRect.left + cornerLength, cropRect.top + cornerWidth, paint)
        canvas.drawRect(cropRect.left, cropRect.top, cropRect.left + cornerWidth, cropRect.top + cornerLength, paint)
    }

    private fun drawCropCornerLB(canvas: Canvas) {
        // The same L shape, anchored to the bottom-left corner with its bars along the left and
        // bottom edges.
        canvas.drawRect(
            cropRect.left,
            cropRect.bottom - cornerLength,
            cropRect.left + cornerWidth,
            cropRect.bottom,
            paint
        )
        canvas.drawRect(
            cropRect.left,
            cropRect.bottom - cornerWidth,
            cropRect.left + cornerLength,
            cropRect.bottom,
            paint
        )
    }

    private fun drawCropCornerRB(canvas: Canvas) {
        // The same L shape, anchored to the bottom-right corner.
        canvas.drawRect(
            cropRect.right - cornerLength,
            cropRect.bottom - cornerWidth,
            cropRect.right,
            cropRect.bottom,
            paint
        )
        canvas.drawRect(
            cropRect.right - cornerWidth,
            cropRect.bottom - cornerLength,
            cropRect.right,
            cropRect.bottom,
            paint
        )
    }

    private fun drawCropCornerRT(canvas: Canvas) {
        // The same L shape, anchored to the top-right corner with its bars along the right and top
        // edges.
        canvas.drawRect(cropRect.right - cornerWidth, cropRect.top, cropRect.right, cropRect.top + cornerLength, paint)
        canvas.drawRect(cropRect.right - cornerLength, cropRect.top, cropRect.right, cropRect.top + cornerWidth, paint)
    }

}
