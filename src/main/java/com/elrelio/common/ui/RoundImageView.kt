/*
 * An ImageView that clips its drawing to a rectangle with a separately set radius on each corner.
 * In the constructor, the mba_radius attribute fills in every corner whose own attribute is 0.
 * onDraw builds a clockwise path of straight edges and quadratic corners, clips the canvas to it,
 * and then lets the normal image drawing run.
 */
package com.elrelio.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("UseKtx")
class RoundImageView : AppCompatImageView {

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {}
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView)
        // 获取自定义属性
        this.radius = array.getDimensionPixelOffset(R.styleable.RoundImageView_mba_radius, 0)
        this.leftTopRadius = array.getDimensionPixelOffset(R.styleable.RoundImageView_leftTopRadius, 0)
        this.rightTopRadius = array.getDimensionPixelOffset(R.styleable.RoundImageView_rightTopRadius, 0)
        this.leftBottomRadius = array.getDimensionPixelOffset(R.styleable.RoundImageView_leftBottomRadius, 0)
        this.rightBottomRadius = array.getDimensionPixelOffset(R.styleable.RoundImageView_rightBottomRadius, 0)

        // A corner set explicitly to 0 cannot be told apart from an unset one, so it also takes
        // the common radius.
        if (this.radius != 0) {
            if (this.leftTopRadius == 0) {
                this.leftTopRadius = this.radius
            }
            if (this.rightTopRadius == 0) {
                this.rightTopRadius = this.radius
            }
            if (this.leftBottomRadius == 0) {
                this.leftBottomRadius = this.radius
            }
            if (this.rightBottomRadius == 0) {
                this.rightBottomRadius = this.radius
            }
        }

        // 一定要回收
        array.recycle()
    }

    private var radius = 0
    private var leftTopRadius = 0
    private var rightTopRadius = 0
    private var leftBottomRadius = 0
    private var rightBottomRadius = 0

    /**
     * The larger radius on each side decides how much room the corners need. Example: radii of 10
     * and 20 on the left and 10 and 15 on the right need a width above 35.
     */
    override fun onDraw(canvas: Canvas) {
        val maxTop = leftTopRadius.coerceAtLeast(rightTopRadius)
        val maxRight = rightTopRadius.coerceAtLeast(rightBottomRadius)
        val maxBottom = leftBottomRadius.coerceAtLeast(rightBottomRadius)
        val maxLeft = leftTopRadius.coerceAtLeast(leftBottomRadius)
        val maxWidth = maxRight + maxLeft
        val maxHeight = maxTop + maxBottom

        // 按照顺时针方向添加圆角
        if (!(width <= maxWidth || height <= maxHeight)) {
            val path = Path()

            path.moveTo(leftTopRadius.toFloat(), 0f)

            // 到2点钟方向
            path.lineTo((width - rightTopRadius).toFloat(), 0f)
            // Each corner is a quadratic curve whose control point is the corner of the view
            // itself, so the curve touches the edges tangentially.
            path.quadTo(width.toFloat(), 0f, width.toFloat(), rightTopRadius.toFloat())

            // 到4点钟方向
            path.lineTo(width.toFloat(), (height - rightBottomRadius).toFloat())
            path.quadTo(width.toFloat(), height.toFloat(), (width - rightBottomRadius).toFloat(), height.toFloat())

            // 到7点钟方向
            path.lineTo(leftBottomRadius.toFloat(), height.toFloat())
            path.quadTo(0f, height.toFloat(), 0f, (height - leftBottomRadius).toFloat())

            // 到9点钟方向
            path.lineTo(0f, leftTopRadius.toFloat())
            path.quadTo(0f, 0f, leftTopRadius.toFloat(), 0f)

            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
