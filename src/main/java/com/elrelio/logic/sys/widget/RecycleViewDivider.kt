/*
 * A RecyclerView item decoration that reserves space under each item and paints a divider line
 * next to every visible child. The divider comes from the theme's list divider drawable, from a
 * given drawable resource, or from a solid color painted with mPaint. The secondary constructors
 * first run the theme-based one and then change the thickness or add the paint. onDraw chooses
 * horizontal or vertical lines from the orientation given at construction.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class RecycleViewDivider : RecyclerView.ItemDecoration {

    /**
     * 该view的方向
     */
    private val mOrientation: Int
    /**
     * 分割线drawable
     */
    private var mDivider: Drawable? = null
    /**
     * 分割线的高度或宽度，根据方向定
     */
    private var mDividerHeight = 2
    /**
     * Set only by the color constructor; when present, a filled rectangle is drawn after the
     * drawable, in the same bounds.
     */
    private var mPaint: Paint? = null

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    /**
     * 默认分割线：高度为2px
     *
     * @param context
     * @param orientation 分割线方向 （HORIZONTAL或VERTICAL）
     */
    constructor(context: Context, orientation: Int) : super() {
        // Any orientation other than RecyclerView.VERTICAL or RecyclerView.HORIZONTAL throws
        // IllegalArgumentException.
        require(orientation == RecyclerView.VERTICAL || orientation == RecyclerView.HORIZONTAL) { "Please enter the correct parameters!" }
        mOrientation = orientation

        // 获取默认主题的分割线样式
        val a = context.obtainStyledAttributes(ATTRS)
        // Reads android:listDivider from the context's theme; the typed array is recycled right
        // afterward, as TypedArray requires. The thickness stays at the default 2 px.
        mDivider = a.getDrawable(0)
        a.recycle()
    }

    /**
     * 自定义分割线
     *
     * @param context
     * @param orientation  分割线方向 （HORIZONTAL或VERTICAL）
     * @param drawableId   分割线图片
     */
    constructor(context: Context, orientation: Int, @DrawableRes drawableId: Int) : this(context, orientation) {
        mDivider = ContextCompat.getDrawable(context, drawableId)
        // The thickness follows the drawable's intrinsic height instead of the default 2 px.
        mDividerHeight = mDivider!!.intrinsicHeight
    }

    /**
     * 自定义分割线
     *
     * @param context
     * @param orientation   分割线方向 （HORIZONTAL或VERTICAL）
     * @param dividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     */
    constructor(context: Context, orientation: Int, dividerHeight: Int, @ColorInt dividerColor: Int) : this(context, orientation) {
        // The theme drawable set by the primary constructor stays in mDivider, so both that
        // drawable and the colored rectangle are drawn.
        mDividerHeight = dividerHeight
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.color = dividerColor
        if (mPaint != null) {
            mPaint!!.style = Paint.Style.FILL
        }
    }

    /**
     * The offset is always mDividerHeight pixels on the bottom edge, whatever the orientation.
     */
    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // 设置item偏移量
        outRect.set(0, 0, 0, mDividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // VERTICAL draws vertical lines to the right of each child; HORIZONTAL draws horizontal
        // lines below each child.
        if (mOrientation == RecyclerView.VERTICAL) {// 绘制竖直分割线
            drawVertical(c, parent)
        } else {// 绘制水平分割线
            drawHorizontal(c, parent)
        }
    }


    /**
     * 绘制水平分割线
     *
     * @param canvas
     * @param parent
     */
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        // Lines span the parent's width inside its padding and start just below each child's
        // bottom margin. For example, a child whose bottom is at 100 with a 4 px bottom margin, at
        // the default thickness, gets a line from y 104 to 106.
        val left = parent.paddingLeft
        val right = parent.measuredWidth - parent.paddingRight
        val childSize = parent.childCount
        // Only the children currently attached are visited, so lines exist only for visible items.
        for (i in 0 until childSize) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + layoutParams.bottomMargin
            val bottom = top + mDividerHeight// 分割线的厚度
            if (mDivider != null) {
                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(canvas)
            }
            mPaint?.run {
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), this)
            }
        }
    }

    /**
     * 绘制竖直分割线
     *
     * @param canvas
     * @param parent
     */
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        // Lines span the parent's height inside its padding and start just right of each child's
        // right margin, mDividerHeight pixels wide.
        val top = parent.paddingTop
        val bottom = parent.measuredHeight - parent.paddingBottom
        val childSize = parent.childCount
        for (i in 0 until childSize) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + layoutParams.rightMargin
            val right = left + mDividerHeight// 分割线的宽度
            if (mDivider != null) {
                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(canvas)
            }
            mPaint?.run {
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), this)
            }
        }
    }

}
