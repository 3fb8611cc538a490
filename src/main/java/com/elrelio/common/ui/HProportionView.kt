/*
 * Draws a horizontal bar whose width is a fraction of this layout's measured width, with a label
 * either inside the end of the bar or just after it. Callers set the fraction, label and
 * background through the setters before the view draws. On its first pass onDraw creates the bar
 * and the TextView and adds them as children; on later passes it only rewrites the bar's width and
 * the label's text. The label's placement and colour are fixed when it is first added, by
 * comparing the bar width with the label's measured width plus margins.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.children
import com.elneren.common.ext.setTextColorRes
import com.elneren.common.util.px2sp

class HProportionView : RelativeLayout {
    /**
     * Every constructor turns drawing on, because a ViewGroup skips onDraw by default and all
     * creation of children here depends on onDraw running. The label margin starts at 18 pixels.
     */
    constructor(context: Context) : super(context) {
        this.setWillNotDraw(false)
        context.resources.getDimension(com.elrelio.resource.R.dimen.marginSmall)
        this.proportionText = ""
        this.textMarginToProportion = 18
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        this.setWillNotDraw(false)
        context.resources.getDimension(com.elrelio.resource.R.dimen.marginSmall)
        this.proportionText = ""
        this.textMarginToProportion = 18
    }

    constructor(context: Context, attributeSet: AttributeSet?, styleId: Int) : super(
        context,
        attributeSet,
        styleId
    ) {
        this.setWillNotDraw(false)
        context.resources.getDimension(com.elrelio.resource.R.dimen.marginSmall)
        this.proportionText = ""
        this.textMarginToProportion = 18
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        styleId: Int,
        styleId2: Int
    ) : super(context, attributeSet, styleId, styleId2) {
        this.setWillNotDraw(false)
        context.resources.getDimension(com.elrelio.resource.R.dimen.marginSmall)
        this.proportionText = ""
        this.textMarginToProportion = 18
    }

    /**
     * For example, 0.3 on a view measured at 400 px gives a 120 px bar, and 0 gives a bar of zero
     * width.
     */
    private var proportion = 0f // 通过比例设置View宽度
    private var proportionView: View? = null
    private var proportionViewWidth = 0f // proportionView 宽度
    private var proportionTextView: TextView? = null
    private var measureWidth = 0

    @DrawableRes
    private var proportionBgRes = 0 // proportionView背景色，默认colorTheme

    /**
     * 距离 proportionView 的margin
     */
    private var textMarginToProportion: Int

    /**
     * 比例尺TextView显示的文本
     */
    private var proportionText: String = ""

    /**
     * Stores the parent's measured width on the first layout that finds it still zero, so a parent
     * that measured zero is read again on the next layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (measureWidth == 0) {
            // Requires the parent to be a ViewGroup, because the cast throws otherwise.
            val parentLayout = this.parent as ViewGroup
            measureWidth = parentLayout.measuredWidth
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var layoutParams: RelativeLayout.LayoutParams
        if (proportionView != null) {
            if (proportionView in children) {
                // The bar width is recomputed on every draw and truncated by toInt, so 400 × 0.33
                // = 132.0 becomes 132 px.
                proportionViewWidth = measuredWidth * proportion
                // Changes the width in the bar's existing layout params instead of replacing them.
                proportionView !!.layoutParams.width = proportionViewWidth.toInt()
                proportionView !!.invalidate()
            } else {
                proportionViewWidth = measuredWidth * proportion
                // The bar has a fixed height of 50 pixels and takes its width from the fraction
                // just computed.
                layoutParams = RelativeLayout.LayoutParams(
                    proportionViewWidth.toInt(),
                    50
                )
                addView(proportionView, layoutParams)
            }
        } else {
            // The bar is created on the first draw with a fixed id so that the label's
            // RelativeLayout rules can anchor to it.
            proportionView = View(context).apply {
                id = R.id.v_mine_wrong_know_proportion
                // A value of 0 means no background was set, so the theme colour is used. The value
                // is read only here, so a resource set after the first draw is not applied.
                this.setBackgroundResource(proportionBgRes.takeIf { it != 0 } ?: R.color.colorTheme)
            }

            proportionViewWidth = measuredWidth * proportion
            layoutParams = RelativeLayout.LayoutParams(
                proportionViewWidth.toInt(),
                50
            )
            addView(proportionView, layoutParams)
        }

        if (proportionTextView != null) {
            // Once the label is attached, only its text is refreshed, and its placement and colour
            // stay as they were when it was added.
            if (proportionTextView!! in children) {
                proportionTextView !!.text = proportionText
                proportionTextView !!.invalidate()
            } else {
                val textViewLayoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                // The label goes inside the bar only if the bar is wider than the text plus a
                // margin on each side. With a 120 px bar, 60 px of text and a margin of 18, 120 >
                // 96, so the label is end-aligned inside the bar in white. With a 90 px bar it
                // sits after the bar in black.
                if (proportionViewWidth > (proportionTextView !!.paint.measureText(proportionText) + textMarginToProportion * 2)) {
                    textViewLayoutParams.apply {
                        addRule(RelativeLayout.ALIGN_END, R.id.v_mine_wrong_know_proportion)
                        marginEnd = textMarginToProportion
                    }
                    proportionTextView !!.setTextColorRes(R.color.colorWhite)
                } else {
                    textViewLayoutParams.apply {
                        addRule(RelativeLayout.END_OF, R.id.v_mine_wrong_know_proportion)
                        marginStart = textMarginToProportion
                    }
                    proportionTextView !!.setTextColorRes(R.color.colorBlack)
                }
                // Both placements centre the label vertically within this layout.
                textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                addView(proportionTextView, textViewLayoutParams)
            }
        } else {
            proportionTextView = TextView(context).apply {
                text = proportionText
                // TextView.textSize takes a value in sp, while the dimension resource is returned
                // in pixels.
                textSize = context.resources.getDimension(com.elrelio.resource.R.dimen.textSizeSmall).px2sp()
            }

            val textViewLayoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // The same placement rule applies when the label is first created. An empty label
            // measures 0, so it goes inside whenever the bar is wider than 36 px.
            if (proportionViewWidth > (proportionTextView !!.paint.measureText(proportionText) + textMarginToProportion * 2)) {
                textViewLayoutParams.apply {
                    addRule(RelativeLayout.ALIGN_END, R.id.v_mine_wrong_know_proportion)
                    marginEnd = textMarginToProportion
                }
                proportionTextView !!.setTextColorRes(R.color.colorWhite)
            } else {
                textViewLayoutParams.apply {
                    addRule(RelativeLayout.END_OF, R.id.v_mine_wrong_know_proportion)
                    marginStart = textMarginToProportion
                }
                proportionTextView !!.setTextColorRes(R.color.colorBlack)
            }
            textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            addView(proportionTextView, textViewLayoutParams)
        }
    }

    /**
     * 设置比例尺
     */
    fun setProportion(proportion: Float) {
        // This only stores the value and requests no redraw, so it takes effect on the next
        // onDraw.
        this.proportion = proportion
    }

    fun setProportionBgRes(@DrawableRes bgRes: Int) {
        this.proportionBgRes = bgRes
    }

    /**
     * 比例尺上显示的文本
     */
    fun setProportionText(text: String) {
        this.proportionText = text
    }

    companion object {
        const val proportionTextWidth = 100 // 比例尺上文字宽度
    }

}
