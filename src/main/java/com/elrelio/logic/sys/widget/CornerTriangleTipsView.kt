/*
 * Draws a rounded-rectangle bubble with a small triangle sticking out of one edge, painted behind
 * the children of a FrameLayout. Sizes, colours, direction and visibility are read once from XML
 * attributes in init. dispatchDraw rebuilds one shared Path on every draw, before the children are
 * drawn, so the shape always sits under them. The _left/_top/_right/_bottom getters shrink the box
 * by the stroke width, and by triangleHeight on the triangle's side, and the direction branch then
 * traces the outline. The public show/hide/post methods change this state and ask for a redraw.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.elneren.common.ext.color
import com.elneren.common.util.logD
import com.elrelio.logic.R

/**
 * @description 边框三角
 */
class CornerTriangleTipsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /* 侧三角尺寸 */
    var triangleWidth = 20f
    /**
     * How far the tip sticks out, in pixels. The same depth is reserved on the triangle's side of
     * the box and is always added to the measured height in onMeasure.
     */
    var triangleHeight = 15f

    /** 圆角 */
    var cornerRadius = 20f

    /** 三角方向 */
    var triangleDirection = TDirection.BOTTOM

    /** 底部三角标结束点的 X 坐标 */
    private var triangleEndX = 0f

    /** 默认显示三角标 */
    private var showingTriangle = true

    /** 三角标锚点：默认为宽度一半=0f；小于 1 时按宽度比例计算 */
    var anchorX = 0f
        get() {
            // Resolved on every read: 0 means the middle of the current width, values below 1 are
            // a fraction of measuredWidth, and anything else is absolute pixels. With a width of
            // 300, 0.25 gives 75, while 40 gives 40.
            if (field == 0f) {
                return width / 2f
            } else if (field < 1f) {
                return field * measuredWidth
            }
            return field
        }

    /** 背景色, 边框色 */
    var bgColor = Color.WHITE
        set(value) {
            field = value
            backgroundPaint.color = value
        }
    /**
     * The paints take bgColor, strokeColor and strokeWidth in init and whenever these properties
     * are set. hideTriangle/showTriangle may also set the paint colours directly.
     */
    var strokeColor = Color.BLACK
        set(value) {
            field = value
            borderPaint.color = value
        }
    var strokeWidth = 1f
        set(value) {
            field = value
            borderPaint.strokeWidth = value
        }

    /** 渐变颜色, 为 0 则不会渐变 */
    var bgStartColor: Int = 0
    /**
     * Zero acts as the "unset" marker. A gradient is built only when both its start and end
     * colours are non-zero, so a colour value of 0 cannot be a gradient endpoint.
     */
    var bgEndColor: Int = 0

    var strokeStartColor: Int = 0
    var strokeEndColor: Int = 0

    // 背景画笔
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    // 边框画笔
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        isDither = true
    }

    // 路径
    private val path = Path()

    init {
        // 读取自定义属性
        if (attrs != null) {
            // Only the tag's own attributes are read here; the constructor's defStyleAttr is not
            // passed on, and no default style resource is given.
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.CornerTriangleTipsView, 0, 0
            )

            triangleWidth = a.getDimension(R.styleable.CornerTriangleTipsView_triangleWidth, triangleWidth)
            triangleHeight = a.getDimension(R.styleable.CornerTriangleTipsView_triangleHeight, triangleHeight)
            cornerRadius = a.getDimension(R.styleable.CornerTriangleTipsView_cornerRadius, cornerRadius)
            anchorX = a.getFloat(R.styleable.CornerTriangleTipsView_anchorX, anchorX)
            strokeWidth = a.getDimension(R.styleable.CornerTriangleTipsView_strokeWidth, strokeWidth)
            strokeColor = a.getColor(R.styleable.CornerTriangleTipsView_strokeColor, strokeColor)
            bgColor = a.getColor(R.styleable.CornerTriangleTipsView_bgColor, bgColor)
            bgStartColor = a.getColor(R.styleable.CornerTriangleTipsView_bgStartColor, bgStartColor)
            bgEndColor = a.getColor(R.styleable.CornerTriangleTipsView_bgEndColor, bgEndColor)
            strokeStartColor = a.getColor(R.styleable.CornerTriangleTipsView_strokeStartColor, strokeStartColor)
            strokeEndColor = a.getColor(R.styleable.CornerTriangleTipsView_strokeEndColor, strokeEndColor)
            // The stored int must be 1 to 4. Any other value makes TDirection.to throw.
            triangleDirection = TDirection.to(
                a.getInt(R.styleable.CornerTriangleTipsView_triangleDirection, triangleDirection.value)
            )
            showingTriangle = a.getBoolean(R.styleable.CornerTriangleTipsView_showTriangle, showingTriangle)
            // Every read must happen before this line, because the TypedArray must not be used
            // after it is recycled.
            a.recycle()
        }

        backgroundPaint.color = bgColor
        borderPaint.color = strokeColor
        borderPaint.strokeWidth = strokeWidth
    }


    /** 左-实际的坐标左 */
    private val _left
        get() = (if (TDirection.LEFT == triangleDirection && showingTriangle) triangleHeight else 0f) + strokeWidth

    /** 上-实际的坐标顶 */
    private val _top
        get() = (if (TDirection.TOP == triangleDirection && showingTriangle) triangleHeight else 0f) + strokeWidth

    /** 右-实际的坐标右 */
    private val _right
        get() = (if (TDirection.RIGHT == triangleDirection && showingTriangle) (right - triangleHeight) else width.toFloat()) - strokeWidth

    /** 下-实际的坐标底 */
    private val _bottom
        get() = (if (TDirection.BOTTOM == triangleDirection && showingTriangle) height - triangleHeight else height.toFloat()) - strokeWidth

    /**
     * 渐变色
     */
    private fun setGradient() {
        // The gradient runs horizontally from x=0 to the current width, with the end colour at the
        // left and the start colour at the right. It is rebuilt on each draw so that it follows
        // size changes.
        if (bgStartColor != 0 && bgEndColor != 0) {
            backgroundPaint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                0f,
                intArrayOf(bgEndColor, bgStartColor),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }

        if (strokeStartColor != 0 && strokeEndColor != 0) {
            borderPaint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                0f,
                intArrayOf(strokeEndColor, strokeStartColor),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * super measures the children under FrameLayout rules, and then only the height is replaced.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 获取子内容的最大高度
        var totalChildHeight = 0f
        for (child in children) {
            totalChildHeight = maxOf(totalChildHeight, child.measuredHeight.toFloat())
        }

        // 计算宽度和高度
        val desiredWidth = measuredWidth  // 保持原宽度
        // The tallest child is taken, as children overlap, and children's margins are not counted.
        // The triangle depth is added whatever the direction or visibility. For example, children
        // of 40 and 60, padding of 8 top and bottom, and a triangleHeight of 15 give 91, which is
        // then resolved against the parent's height spec.
        val desiredHeight = totalChildHeight + paddingTop + paddingBottom + triangleHeight // 高度 = 子内容高度 + 内边距 + 三角形高度

        // 设置新的宽度和高度
        setMeasuredDimension(desiredWidth, View.resolveSize(desiredHeight.toInt(), heightMeasureSpec))

    }

    override fun measureChild(child: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Painting the outline here, before super.dispatchDraw, puts it under the children. It also
     * runs even when the ViewGroup skips onDraw.
     */
    override fun dispatchDraw(canvas: Canvas) {

        initDraw(canvas)

        super.dispatchDraw(canvas)
    }

    private fun initDraw(canvas: Canvas) {

        // When gradient colours are set, this allocates new LinearGradient objects on every draw.
        setGradient()

        // 清空路径
        path.reset()
        // Winding fill keeps the single clockwise outline solid.
        path.fillType = Path.FillType.WINDING

        // 起始点
        path.moveTo(cornerRadius, _top)

        // 按三角方向绘制路径
        when (triangleDirection) {
            TDirection.TOP -> {
                drawTopTriangle()

            }

            TDirection.BOTTOM -> {
                drawBottomTriangle()
            }

            TDirection.LEFT -> {
                drawLeftTriangle()
            }

            TDirection.RIGHT -> {
                drawRightTriangle()
            }
        }

        // 绘制背景
        canvas.drawPath(path, backgroundPaint)
        // 绘制边框
        canvas.drawPath(path, borderPaint)
    }

    /**
     * 绘制顶部带圆角和三角形的路径
     */
    private fun drawTopTriangle() {

        // Worked example with anchorX 100, triangleWidth 20, triangleHeight 15 and stroke 1, which
        // gives _top 16. The base runs from x 90 to 110 at y 16, the shoulders sit at (92,13) and
        // (108,13), and the apex is at (100,1). The control points at 1.2 times the height pull
        // the apex into a rounded tip.
        if (showingTriangle) {
            // 上边到三角形的左侧
            path.lineTo(anchorX - triangleWidth / 2, _top)
            // 左侧圆角效果(绘制三角)====================
            path.lineTo(anchorX - triangleWidth / 2 * 0.8f, _top - triangleHeight * 0.2f) // 三角形左斜边
            path.quadTo(
                anchorX - triangleWidth / 2 * 0.15f,
                _top - triangleHeight * 1.2f,
                anchorX,
                _top - triangleHeight
            ) // 三角形顶点左侧对称圆角
            path.quadTo(
                anchorX + triangleWidth / 2 * 0.15f,
                _top - triangleHeight * 1.2f,
                anchorX + triangleWidth / 2 * 0.8f,
                _top - triangleHeight * 0.2f
            ) // 右侧对称圆角
            // 三角形的右斜边
            path.lineTo(anchorX + triangleWidth / 2, _top)

            logD("_top=$_top, triangleHeight=$triangleHeight")
        }

        // 上边右侧
        path.lineTo(_right - cornerRadius, _top)
        // 右上角
        path.quadTo(_right, _top, _right, _top + cornerRadius)
        // 右 上-下
        path.lineTo(_right, _bottom - cornerRadius)
        // 右下角
        path.quadTo(_right, _bottom, _right - cornerRadius, _bottom)
        // 底 右-左
        path.lineTo(_left + cornerRadius, _bottom)
        // 左下角
        path.quadTo(_left, _bottom, _left, _bottom - cornerRadius)
        // 左 下-上
        path.lineTo(_left, _top + cornerRadius)
        // 左上角
        path.quadTo(_left, _top, _left + cornerRadius, _top)
    }

    /**
     * 绘制底部带圆角和三角形的路径
     */
    private fun drawBottomTriangle() {

        // 上边右侧
        path.lineTo(_right - cornerRadius, _top)
        // 右上角
        path.quadTo(_right, _top, _right, _top + cornerRadius)
        // 右 上-下
        path.lineTo(_right, _bottom - cornerRadius)
        // 右下角
        path.quadTo(_right, _bottom, _right - cornerRadius, _bottom)

        // The tip is drawn as straight lines between the bottom-right and bottom-left corners. It
        // runs from anchorX+w/2 down to the view's own bottom edge (height) and back to
        // anchorX-w/2. With a height of 131, triangleHeight 15 and stroke 1, the base sits at y
        // 115 and the tip at y 131.
        if (showingTriangle) {
            // 右侧圆角效果(绘制三角)============
            path.lineTo(anchorX + triangleWidth / 2, _bottom) // 三角形右斜边
            // 三角形的底边
            path.lineTo(anchorX, height.toFloat())   // 直接贴底边
            triangleEndX = anchorX - triangleWidth / 2
            path.lineTo(triangleEndX, _bottom)   // 分界线
        }

        // 底 右-左
        path.lineTo(_left + cornerRadius, _bottom)
        // 左下角
        path.quadTo(_left, _bottom, _left, _bottom - cornerRadius)
        // 左 下-上
        path.lineTo(_left, _top + cornerRadius)
        // 左上角
        path.quadTo(_left, _top, _left + cornerRadius, _top)
    }

    /**
     * 绘制左侧带圆角和三角形的路径
     */
    private fun drawLeftTriangle() {
        logD("to do")
    }

    /**
     * 绘制右侧带圆角和三角形的路径
     */
    private fun drawRightTriangle() {
        logD("to do")
    }

    /**
     * 三角方向
     */
    enum class TDirection(val value: Int) {
        /**
         * These numbers are the values the triangleDirection XML attribute stores.
         */
        TOP(1), RIGHT(2), BOTTOM(3), LEFT(4);

        companion object {

            fun to(value: Int): TDirection {
                // Linear search over the four values. An unknown number finds nothing, and !! then
                // throws NullPointerException.
                return values().find { it.value == value }!!
            }
        }
    }

    /**
     * 更新属性
     */
    fun hideTriangle(bgColor: Int? = null, strokeColor: Int? = null) {
        // With the flag off, the bounds getters stop reserving triangleHeight, so the box grows
        // into that side. onMeasure still adds the depth to the height. A null colour argument
        // keeps the paint's current colour.
        showingTriangle = false
        bgColor?.let { backgroundPaint.color = context.color(it) }
        strokeColor?.let { borderPaint.color = context.color(it) }

        // postInvalidate may be called from any thread. It only redraws and does not request a new
        // layout, so the measured size stays as it was.
        postInvalidate()
    }

    fun showTriangle(bgColor: Int? = null, strokeColor: Int? = null) {
        showingTriangle = true
        bgColor?.let { backgroundPaint.color = context.color(it) }
        strokeColor?.let { borderPaint.color = context.color(it) }

        postInvalidate()
    }

    /**
     * Only the drawing changes. The measured height, which always includes triangleHeight, is not
     * recomputed.
     */
    fun postTriangleDirection(type: TDirection) {
        triangleDirection = type
        postInvalidate()
    }

    /**
     * The value is resolved by the anchorX getter rules, so 0.5 means half the width and 0 means
     * the centre.
     */
    fun postTriangleAnchorX(x: Float) {
        anchorX = x
        postInvalidate()
    }

    fun getDp(dp: Float): Float {
        // Multiplies by display density, so 20dp at density 3 gives 60px.
        return dp * resources.displayMetrics.density
    }
}
