/*
 * Supplies tabs and pages to an indicator view pager, with titles read from a string array and
 * each page showing the fragment at the same index. The page count equals the number of titles, so
 * fragments must hold at least that many entries or getFragmentForPage fails with an index error.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

internal class PagerAdapter(private val context: Context, val fragments: ArrayList<Fragment>,
                            fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
    private val tabNames: Array<String> = context.resources.getStringArray(R.array.mine_coupon_tabs)
    override fun getCount(): Int = tabNames.size

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // A recycled tab view is reused as a TextView; otherwise a new single-line, centred 17sp
        // label is built that fills the tab with 12dp side margins.
        val textView: TextView = convertView as TextView? ?: (TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                setMargins(12.dp, 0, 12.dp, 0)
            }
            textSize = 17F
            setLines(1)
            gravity = Gravity.CENTER
        })
        textView.text = tabNames[position]
        return textView
    }

    override fun getFragmentForPage(position: Int) = fragments[position]
}
