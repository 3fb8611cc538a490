/*
 * Builds a wrapping grid of text tags whose look and column count are chosen by a layout type.
 * setData creates one TextView per item through inflateItemView, sends taps to onItemClick, and
 * sets row margins after the next layout pass. refreshCheckStatus and refreshSetTargetScore
 * restyle existing children in place. Column widths come from the layout's current width, so the
 * view must already have a width when setData runs.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.FlexLayoutType
import com.elrelio.logic.module.ai.mdoel.TagItem

import kotlin.math.floor

class TagFlexLayout : FlexboxLayout {
    /**
     * Pixels taken off each computed column width so that the widths plus the gaps never add up to
     * more than the available width.
     */
    private val SAFE_PX = 2

    /**
     * Read at tap time; receives the item the tapped view was built from.
     */
    var onItemClick: ((TagItem) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    fun setData(layoutType: Int, list: List<TagItem>) {
        removeAllViews()
        list.forEachIndexed { index, item ->
            val view = inflateItemView(layoutType, item, index)
            view.setOnClickListener { onItemClick?.invoke(item) }
            addView(view)
        }
        updateRowSpacing(12.dp)
    }

    /**
     * Restyles only when the list size equals the child count, matching items to children by
     * position; children that are not TextViews are skipped.
     */
    fun refreshCheckStatus(list: List<TagItem>) {
        if (childCount == list.size) {
            list.forEachIndexed { index, item ->
                val child = getChildAt(index)
                if (child is TextView) {
                    generalStyle(child, item.isSelected)
                }
            }
        }
    }

    /**
     * Affects only the first child; with no children, or a first child that is not a TextView,
     * nothing happens. Disabling also stops taps by making the view non-clickable.
     */
    fun refreshSetTargetScore(isEnabled: Boolean) {
        (getChildAt(0) as? TextView)?.let {
            if (isEnabled) {
                it.isClickable = true
                it.background = context.drawable(R.drawable.ic_ai_class_bottom_btn_once)
            } else {
                it.isClickable = false
                val shapeBuilder = ShapeBuilder()
                shapeBuilder.solid("#FFDBDAF3")
                shapeBuilder.corner(999f)
                it.background = shapeBuilder.build()
            }
        }
    }

    private fun inflateItemView(layoutType: Int, item: TagItem, index: Int): TextView {
        return TextView(context).apply {
            text = item.text
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.MIDDLE
            gravity = Gravity.CENTER
            setPadding(0, 12.dp, 0, 12.dp)
            // Every branch below replaces the 0 width.
            val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            when (layoutType) {
                // Single column: getSafeFlexWidth(1) gives the full width minus SAFE_PX.
                FlexLayoutType.GRID_SPECIAL_SET_TARGET_SCORE.style -> {
                    params.width = getSafeFlexWidth(1)
                    params.height = 44.dp
                    background = context.drawable(R.drawable.ic_ai_class_bottom_btn_once)
                    setTextColor(context.color(R.color.white))
                }

                // Two equal buttons: the first is outlined with primary text, the rest use a
                // drawable with white text. Every second item drops its end margin.
                FlexLayoutType.GRID_SPECIAL.style -> {
                    params.width = getSafeFlexWidth(2)
                    params.height = 44.dp
                    if (index == 0) {
                        val shapeBuilder = ShapeBuilder()
                        shapeBuilder.stroke("#FF000000", 1f)
                        shapeBuilder.corner(999f)
                        background = shapeBuilder.build()
                        setTextColor(context.color(R.color.mba_primary_text_color))
                    } else {
                        background =
                            context.drawable(R.drawable.ic_reset_today_task_enable)
                        setTextColor(context.color(R.color.white))
                    }
                    setHorizontalGap(params, index, 2)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                }

                // Width follows the text; the padding set here replaces the vertical-only padding
                // set above.
                FlexLayoutType.GRID_WRAP.style -> {
                    params.width = LayoutParams.WRAP_CONTENT
                    generalStyle(this, item.isSelected)
                    params.marginEnd = 8.dp
                    setPadding(20.dp, 12.dp, 20.dp, 12.dp)
                }

                FlexLayoutType.GRID_COLUMN_1.style -> {
                    // The layout type value is used directly as the column count.
                    params.width = getSafeFlexWidth(layoutType)
                    generalStyle(this, item.isSelected)
                }

                FlexLayoutType.GRID_COLUMN_2.style -> {
                    params.width = getSafeFlexWidth(layoutType)
                    setHorizontalGap(params, index, layoutType)
                    generalStyle(this, item.isSelected)
                }

                FlexLayoutType.GRID_COLUMN_3.style -> {
                    params.width = getSafeFlexWidth(layoutType)
                    setHorizontalGap(params, index, layoutType)
                    generalStyle(this, item.isSelected)
                }

                FlexLayoutType.GRID_COLUMN_4.style -> {
                    params.width = getSafeFlexWidth(layoutType)
                    setHorizontalGap(params, index, layoutType)
                    generalStyle(this, item.isSelected)
                }

                else -> {
                    // Unknown types also treat the type value as a column count.
                    params.width = getSafeFlexWidth(layoutType)
                    setHorizontalGap(params, index, layoutType)
                    generalStyle(this, item.isSelected)
                }
            }
            layoutParams = params
        }
    }

    // Gives every row a bottom margin except the last visible row.
    private fun updateRowSpacing(rowSpacing: Int) {
        // Posted so that child top positions reflect the layout produced for the newly added
        // children.
        post {
            val childCount = childCount
            if (childCount == 0) return@post

            // The largest top among non-GONE children marks the last row; GONE children always
            // receive the spacing.
            var maxChildTop = Int.MIN_VALUE
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child.visibility != View.GONE) {
                    maxChildTop = maxOf(maxChildTop, child.top)
                }
            }

            for (index in 0 until childCount) {
                val child = getChildAt(index)
                val params = child.layoutParams as? MarginLayoutParams ?: continue
                val isLastRow =
                    child.visibility != View.GONE && child.top == maxChildTop
                params.bottomMargin = if (isLastRow) 0 else rowSpacing
                // Reassigning the params makes the changed margin take effect in a new layout.
                child.layoutParams = params
            }
        }
    }

    /**
     * The last item of each row gets no end margin. With column 3, indices 2, 5 and 8 get 0 and
     * the rest get 8dp.
     */
    private fun setHorizontalGap(params: LayoutParams, index: Int, column: Int) {
        params.marginEnd = if ((index + 1) % column == 0) 0 else 8.dp
    }

    private fun getGap() = 8.dp

    /**
     * Splits the width, minus the gaps, into count columns, floors the result, then subtracts
     * SAFE_PX. Example: width 1000px, a 24px gap and count 3 give (1000 - 48) / 3 = 317.33,
     * floored to 317, minus 2 = 315. Three columns plus two gaps then take 993px.
     */
    private fun getSafeFlexWidth(count: Int) =
        floor((width.toFloat() - getGap() * (count - 1)) / count).toInt() - SAFE_PX

    /**
     * Selected and unselected tags get different filled backgrounds and text colors, and the
     * selected one also gets a stroke. Both end at 14sp, which overrides any earlier text size.
     */
    private fun generalStyle(textView: TextView, isSelected: Boolean) {
        if (isSelected) {
            val shapeBuilder = ShapeBuilder()
            shapeBuilder.solid("#1A2066FF")
            shapeBuilder.stroke("#FFB2CAFF", 1f)
            shapeBuilder.corner(10f)
            textView.background = shapeBuilder.build()
            textView.setTextColor(textView.context.color(R.color.colorTheme))
        }
        if (!isSelected) {
            val shapeBuilder = ShapeBuilder()
            shapeBuilder.solid("#FFF6F8FA")
            shapeBuilder.corner(10f)
            textView.background = shapeBuilder.build()
            textView.setTextColor(textView.context.color(R.color.mba_primary_text_color))
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

}
