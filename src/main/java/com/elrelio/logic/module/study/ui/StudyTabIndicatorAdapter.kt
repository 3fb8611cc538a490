/*
 * Supplies the tab header views for the study page: the fixed 计划 and 课程 tabs plus up to two AI
 * tabs granted by role. At most MAX_COUNT tabs are shown. When both AI tabs exist, only the one at
 * index 2 is visible, and setAIClassQuestionSelected swaps which of them sits there.
 * getSingleAIClassPageIndex maps that third tab to a page index.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.ext.getFontType
import com.elrelio.logic.R
import com.shizhefei.view.indicator.Indicator

/**
 * 描述：学习tab adapter
 */
internal class StudyTabIndicatorAdapter(private val context: Context) : Indicator.IndicatorAdapter() {

    private val textTab = mutableListOf("计划", "课程")
    private val MAX_COUNT = 3

    /**
     * Existing labels are skipped, so repeated calls add nothing new; when both roles arrive in
     * one call, AI系统班 goes first.
     */
    fun addAIClassTab(hasAIDXRole: Boolean, hasAISTRole: Boolean) {
        if (hasAIDXRole && !textTab.contains("AI系统班")) {
            textTab.add("AI系统班")
        }
        if (hasAISTRole && !textTab.contains("AI刷题班")) {
            textTab.add("AI刷题班")
        }
        notifyDataSetChanged()
    }

    fun getCanSwitchAIClass(): Boolean {
        return textTab.size > MAX_COUNT
    }

    fun getSingleAIClassPageIndex(): Int {
        // Returns 3 when the third tab is AI刷题班, and 2 otherwise, including when there is no third
        // tab.
        return if (textTab.getOrNull(2) == "AI刷题班") 3 else 2
    }

    fun setAIClassQuestionSelected(selected: Boolean) {
        if (!getCanSwitchAIClass()) {
            return
        }
        val aiTabTitle = if (selected) "AI刷题班" else "AI系统班"
        // Reached only with four tabs, so index 2 exists; getCount never exposes index 3, so only
        // this slot decides the visible AI tab.
        if (textTab[2] != aiTabTitle) {
            textTab[2] = aiTabTitle
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        // Caps the count at three: two tabs with no AI role, three with one, and still three with
        // both.
        return MAX_COUNT.coerceAtMost(textTab.size)
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        return TextView(context) // 创建 TextView
            .apply {
                text = textTab[position] // 设置文本内容
                // The typeface is the value of this if-block, so the end icon and its padding are
                // set as side effects before the AI font is returned; the icon appears only when a
                // swap is possible.
                typeface = if (position > 1) {
                    drawableEnd(
                        if (textTab.size > MAX_COUNT) {
                            this.context.drawable(R.drawable.ic_study_ai_class_tab)
                        } else {
                            null
                        }
                    )
                    compoundDrawablePadding = 2.dp
                    this.getFontType("AlimamaShuHeiTi-Bold.ttf")
                } else {
                    Typeface.DEFAULT
                }
                tag = textTab[position]
                layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply {
                            gravity = Gravity.CENTER_VERTICAL
                            // The first tab gets a 16dp start margin; every other tab gets 12dp on
                            // both sides.
                            if (position == 0) {
                                setMargins(16.dp, 0, 12.dp, 0)
                            } else {
                                setMargins(12.dp, 0, 12.dp, 0)
                            }
                        }
            }
    }
}
