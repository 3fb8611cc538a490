/*
 * Shows a horizontal row of pill-shaped tabs, one per result, that can drive a ViewPager2.
 * setNewTabData builds the tabs, and each is styled as selected or normal by comparing its index
 * with currentTabIndex. Clicking a tab updates that index, restyles every tab and moves any
 * attached pager to the same page.
 */
package com.elrelio.logic.module.question.v2.search

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.click
import com.elrelio.logic.R

class SearchResultTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Declared before the fields it uses; its body reads them only when a tab is clicked, after
     * construction. Without attachViewPage, a click only changes the styling.
     */
    private val onTabClick: (TextView, Int) -> Unit = { _, index ->
        this.currentTabIndex = index
        tabView.forEach {
            checkSelect(it.value, it.key)
        }
        viewPager2?.setCurrentItem(index)
    }

    private var currentTabIndex = 0

    init {
        orientation = HORIZONTAL
    }

    private var tabView = HashMap<Int, TextView>()
    private var viewPager2: ViewPager2? = null

    fun setNewTabData(count: Int) {
        tabView.clear()
        removeAllViews()
        // The selection goes back to the first tab, as a pager given a new adapter shows its
        // first page.
        currentTabIndex = 0
        // Tabs are numbered 0 until count, and each is styled against the current selection as it
        // is created.
        repeat(count) {
            createTabView(it)
        }
    }

    fun attachViewPage(viewPager2: ViewPager2) {
        this.viewPager2 = viewPager2
    }

    private fun createTabView(index: Int) {
        val tab = TextView(context)
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Each tab wraps its text and keeps a 24dp gap on its right.
        tab.layoutParams = MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).also {
            it.rightMargin = 24.dp
        }
        tab.click {
            onTabClick(it, index)
        }
        checkSelect(tab, index)
        tabView[index] = tab
        // The tab is inserted at its own index, so child order matches tab index.
        addView(tab, index)
    }

    private fun checkSelect(tab: TextView, index: Int) {
        if (currentTabIndex == index) {
            //设置为选中状态
            select(tab, index)
        } else {
            //取消选中状态
            normal(tab, index)
        }
    }

    private fun select(tab: TextView, index: Int) {
        // The large corner value rounds the ends into a pill; selected tabs use a solid blue fill
        // with white text.
        tab.background = ShapeBuilder().also {
            it.corner(999f)
            it.solid("#2066FF")
        }.build()
        tab.setTextColor(tab.context.color(R.color.colorWhite))
        // Selected tabs show the index inside the com_result format string, while normal tabs show
        // the index alone with 2dp less padding on each side.
        tab.text = String.format(tab.context.getString(R.string.com_result), indexToHuman(index).toString())
        tab.setPadding(14.dp, 5.dp, 14.dp, 5.dp)
    }

    private fun normal(tab: TextView, index: Int) {
        tab.background = ShapeBuilder().also {
            it.corner(999f)
            it.solid("#F6F8FA")
        }.build()
        tab.setTextColor(tab.context.color(R.color.mba_primary_text_color))
        tab.text = indexToHuman(index).toString()
        tab.setPadding(12.dp, 5.dp, 12.dp, 5.dp)
    }
}
