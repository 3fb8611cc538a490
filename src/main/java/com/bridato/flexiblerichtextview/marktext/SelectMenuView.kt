/*
 * A floating pill-shaped action menu that a MarkView adds as a child over selected text. create
 * builds it with wrap-content frame params, and switchMenuMode chooses whether the add-mark or
 * remove-mark entry is shown. showByRect measures the menu against the MarkView, picks a side and
 * an arrow direction from the selection rectangle and computes x, then showAt rebuilds the
 * background path and adds the menu invisibly before placing it. Clicks on the text entries go to
 * the single OnMenuClickListener, and dismiss removes the menu again.
 */
package com.bridato.flexiblerichtextview.marktext

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bridato.flexiblerichtextview.SizeUtil

/**
 * The constructor is private, so instances come only from create.
 */
@SuppressLint("ViewConstructor")
class SelectMenuView private constructor(private val markView: MarkView) : LinearLayout(markView.context) {

    // ---------- config ----------

    private val colorBg = Color.parseColor("#2066FF")

    private val paddingH = SizeUtil.dp2px(15f).toInt()
    private val paddingV = SizeUtil.dp2px(6f).toInt()
    /**
     * arrowH is both the padding on every side and the arrow height, so the rounded body is inset
     * by arrowH and the arrow fills that gap.
     */
    private val arrowH = SizeUtil.dp2px(8f).toInt()
    private val margin = SizeUtil.dp2px(8f).toInt()
    private val radius = SizeUtil.dp2px(4f).toInt()

    // ---------- view ----------

    private lateinit var addUnderLineView: View
    private lateinit var removeUnderLineView: View
    private lateinit var copyView: View

    // ---------- data ----------

    /** (true:add,false:remove) */
    private var addMarkOrRemove = true

    /**
     * null draws no arrow, true draws one on the top edge and false one on the bottom edge;
     * showByRect sets it and refreshBgPath reads it.
     */
    private var arrowUpOrDown: Boolean? = null

    private val bgPath = Path()

    private val paint: Paint
    private var onMenuClickListener: OnMenuClickListener? = null
    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.onMenuClickListener = listener
    }
    // ---------- block : 初始化 ----------

    init {

        isClickable = true

        val padding = arrowH
        setPadding(padding, padding, padding, padding)
        orientation = HORIZONTAL
        // Without this, a ViewGroup with no background may skip draw(), and the bubble path would
        // never be painted.
        setWillNotDraw(false)

        // menu

        copyView = createOneMenu("复制")
        copyView.setOnClickListener { onMenuClickListener?.copy() }
        // addViewInLayout adds the entries without requesting a layout pass, because the menu is
        // not attached yet.
        addViewInLayout(copyView, childCount, createParams())

        addUnderLineView = createOneMenu("标记")
        addUnderLineView.setOnClickListener { onMenuClickListener?.addUnderLine() }
        addViewInLayout(addUnderLineView, childCount, createParams())

        removeUnderLineView = createOneMenu("取消标记")
        removeUnderLineView.setOnClickListener { onMenuClickListener?.removeUnderLine() }
        addViewInLayout(removeUnderLineView, childCount, createParams())

        // paint

        paint = Paint().apply {
            color = colorBg
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    // ---------- block : view ----------

    private fun createOneMenu(name: String): TextView {
        return TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.WHITE)
            setPadding(paddingH, paddingV, paddingH, paddingV)
            text = name
        }
    }

    private fun createParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // ---------- block : method ----------

    private fun measureSelf() {
        // AT_MOST with the MarkView's measured size lets the menu wrap its entries but caps it at
        // the parent's size, so the MarkView must already be measured.
        measure(
            MeasureSpec.makeMeasureSpec(markView.measuredWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(markView.measuredHeight, MeasureSpec.AT_MOST)
        )
    }

    /**
     * With width 200 and arrowH 16, the up arrow has its apex at (100,0) and its base from (84,16)
     * to (116,16), on the body's top edge.
     */
    private fun refreshBgPath() {
        bgPath.reset()
        bgPath.addRoundRect(
            arrowH.toFloat(), arrowH.toFloat(),
            measuredWidth.toFloat() - arrowH, measuredHeight.toFloat() - arrowH,
            radius.toFloat(), radius.toFloat(),
            Path.Direction.CW
        )

        if (arrowUpOrDown != null) {
            if (arrowUpOrDown!!) {
                bgPath.moveTo((measuredWidth / 2f), 0f)
                bgPath.lineTo((measuredWidth / 2f) + arrowH, arrowH.toFloat())
                bgPath.lineTo((measuredWidth / 2f) - arrowH, arrowH.toFloat())
                bgPath.lineTo((measuredWidth / 2f), 0f)
            } else {
                bgPath.moveTo((measuredWidth / 2f), measuredHeight.toFloat())
                bgPath.lineTo((measuredWidth / 2f) + arrowH, measuredHeight.toFloat() - arrowH)
                bgPath.lineTo((measuredWidth / 2f) - arrowH, (measuredHeight.toFloat() - arrowH))
                bgPath.lineTo((measuredWidth / 2f), (measuredHeight.toFloat()))
            }
        }
    }

    // ---------- block : override ----------

    override fun draw(canvas: Canvas) {
        // The path is painted before super.draw, so the text entries appear on top of the bubble.
        canvas.drawPath(bgPath, paint)
        super.draw(canvas)
    }

    // ---------- block : public ----------

    fun switchMenuMode(addOrRemove: Boolean) {
        this.addMarkOrRemove = addOrRemove
        // Exactly one of the two mark entries is visible, and GONE removes the other from layout,
        // so the menu width changes with the mode.
        if (this.addMarkOrRemove) {
            addUnderLineView.visibility = View.VISIBLE
            removeUnderLineView.visibility = View.GONE
        } else {
            addUnderLineView.visibility = View.GONE
            removeUnderLineView.visibility = View.VISIBLE
        }
    }

    fun showByRect(rectF: RectF) {

        // Measure first, because the size read below comes from this pass.
        measureSelf()

        val width = measuredWidth.toFloat()
        val height = (measuredHeight).toFloat()

        // y
        val y: Float
        // Example with height 60 and margin 16: a selection top of 200 exceeds 92, so the arrow
        // points down and y is 200-60-16=124.
        if (rectF.top > margin * 2 + height) {
            arrowUpOrDown = false
            y = if (rectF.top < markView.measuredHeight) {
                rectF.top - height - margin
            } else {
                markView.measuredHeight - height - margin
            }

        } else if (rectF.bottom > margin * 2 + height) {
            arrowUpOrDown = true
            y = if (rectF.bottom < markView.measuredHeight) {
                markView.measuredHeight - rectF.bottom + margin
            } else {
                margin.toFloat()
            }
        } else {
            // Neither test passes, so the menu gets no arrow and is centered vertically: a parent
            // of 800 with a menu height of 60 gives y=370.
            arrowUpOrDown = null
            y = (markView.measuredHeight - height) / 2
        }

        // x
        var x = markView.measuredWidth / 2.0f + (rectF.left - rectF.right) / 2 - width / 2
        if (x < margin) {
            x = margin.toFloat()
        } else if (x > markView.measuredWidth - width - margin) {
            x = markView.measuredWidth - width - margin
        }

        showAt(x, y)

    }

    private fun showAt(x: Float, y: Float) {
        refreshBgPath()

        // The menu is added fully transparent, and x, y and alpha are set in a posted runnable, so
        // it is not seen at its default position before it moves.
        alpha = 0f
        markView.addView(this@SelectMenuView)
        post {
            this@SelectMenuView.x = x
            this@SelectMenuView.y = y
            alpha = 1f
        }
    }

    fun dismiss() {
        markView.removeView(this)
    }


    companion object {
        /**
         * Wrap-content frame params keep the menu at its own measured size when showAt adds it to
         * the MarkView.
         */
        fun create(parent: MarkView): SelectMenuView {
            return SelectMenuView(parent).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }
    /**
     * Each callback is fired by one entry's click: copy by the first entry, addUnderLine by the
     * second and removeUnderLine by the third.
     */
    interface OnMenuClickListener {
        fun addUnderLine()
        fun removeUnderLine()
        fun copy()

    }
}
