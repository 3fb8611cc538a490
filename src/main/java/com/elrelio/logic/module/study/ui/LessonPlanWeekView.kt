/*
 * Shows seven day-of-week check boxes in a flex row, with the first five checked at construction.
 * setStudyWeek checks the boxes whose indexToHuman value is in the given list, turns clicking on
 * or off and stores a change callback. fetchSelectWeek reads the checked boxes back in the same
 * form, so callers work only with those values and never with raw child indexes. Each click
 * re-checks the box if it was the only one checked, which keeps at least one day selected.
 * onLayout resizes every child to a square that fills the row width.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.CheckBox
import androidx.core.view.children
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ColorStateListBuilder
import com.elneren.common.drawable_ext.SelectorBuilder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.R

/**
 *@description:   周次选择
 */
class LessonPlanWeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {

    private val weekString = arrayOf("一", "二", "三", "四", "五", "六", "日")
    /**
     * Pixel gap between boxes that onLayout reserves when it divides the width: six gaps for seven
     * boxes.
     */
    private val intervalSize = getDp(10)

    /**
     * Stored by setStudyWeek and called by every box's click listener after the last-box check, so
     * the callback always sees the final checked state.
     */
    private var onCheckedChange: (() -> Unit)? = null
    private var isEnableCheck = false

    init {
        // Child order matches weekString order, and setStudyWeek and fetchSelectWeek rely on that
        // to map indexes to days.
        var index = 0
        weekString.forEach {
            addView(buildCheckedTextView(index < 5, it), index, FlexboxLayout.LayoutParams(-2, -2))
            index++
        }
    }

    fun setStudyWeek(
        studyWeeks: List<Int>,
        isEnableCheck: Boolean,
        onCheckedChange: (() -> Unit)? = null
    ) {
        this.isEnableCheck = isEnableCheck
        this.onCheckedChange = onCheckedChange
        children.forEachIndexed { index, v ->
            val checkBox = v as CheckBox
            // A day is checked only if its indexToHuman value is in studyWeeks, and an empty list
            // unchecks every box.
            checkBox.isChecked = studyWeeks.contains(index.indexToHuman())
            v.isClickable = isEnableCheck
        }
        // Forces a fresh measure and layout pass after the boxes are updated.
        requestLayout()
    }

    //重新布局，强制为正方形
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when the bounds change, because writing layoutParams here requests another
        // layout.
        if (changed) {
            val width = measuredWidth
            //计算出正方形的length
            val length = (width - intervalSize * (weekString.size - 1)) / weekString.size
            children.forEach {
                val layoutParams = it.layoutParams
                layoutParams.width = length
                layoutParams.height = length
                it.layoutParams = layoutParams
            }
        }
    }

    private fun buildCheckedTextView(check: Boolean, weekStr: String): CheckBox {
        val tv = CheckBox(context)
        tv.isClickable = isEnableCheck
        tv.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            // Setting the button drawable to 0 removes the tick mark, so the checked state shows
            // only through the background and text colour.
            setButtonDrawable(0)
            val background = SelectorBuilder()
            val normal = ShapeBuilder()
            normal.solid("#F5F7F9")
            normal.corner(8f, true)
            background.setNormal(normal.build())
            background.setChecked(context.drawable(R.drawable.icon_week_checked))
            setBackground(background.build())

            val color = ColorStateListBuilder(R.color.mba_prompt_text_color)
            color.checked(R.color.colorCheckWeekText)
            setTextColor(color.build())

            text = weekStr
            isChecked = check
            // The CheckBox has already toggled by the time this runs, so isChecked holds the new
            // state.
            setOnClickListener {
                if (isTheLastChecked(isChecked)) isChecked = true
                onCheckedChange?.invoke()
            }
            isClickable = isEnableCheck
        }
        return tv
    }

    // 取消勾选后若已无任何选中项，则视为最后一个选中项
    private fun isTheLastChecked(isChecked: Boolean): Boolean {
        if (!isChecked) {
            // The count starts at 1, so it stays at 1 only when no box is checked after the
            // toggle. For example, unchecking the only checked day leaves the count at 1, returns
            // true, and the box is re-checked.
            var checkedCount = 1
            children.forEach {
                if ((it as CheckBox).isChecked) {
                    checkedCount++
                }
            }
            if (checkedCount <= 1) {
                return true
            }
        }
        return false
    }

    /**
     * The result is in child order, and each checked index is converted with indexToHuman, which
     * matches what setStudyWeek expects.
     */
    fun fetchSelectWeek(): List<Int> {
        val list = ArrayList<Int>()
        children.forEachIndexed { index, it ->
            if ((it as CheckBox).isChecked) {
                list.add(index.indexToHuman())
            }
        }
        return list
    }

}
