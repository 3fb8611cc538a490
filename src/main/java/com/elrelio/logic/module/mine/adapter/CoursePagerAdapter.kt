/*
 * Feeds an indicator view pager in which each page's tab is a single-line, centered TextView
 * showing the CourseType name, and the page body is the fragment at the same index. The page count
 * comes from tabNames, so fragments must hold at least as many entries, in the same order.
 */
package com.elrelio.logic.module.mine.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elneren.common.ext.getDp
import com.elrelio.service_lib.api.bean.CourseType
import com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter

class CoursePagerAdapter(
        private var context: Context,
        private val tabNames: List<CourseType>,
        private val fragments: ArrayList<out Fragment>,
        fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {


    override fun getCount(): Int {
        return tabNames.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var tabView = convertView
        // Only new views are configured; a recycled convertView keeps its layout params and style
        // and just gets new text. Here -1 is MATCH_PARENT, and getDp(12) gives the side margins.
        if (tabView == null) {
            tabView = TextView(context)
            val layoutParams = FrameLayout.LayoutParams(-1, -1)
            val padding = getDp(12)
            layoutParams.setMargins(padding, 0, padding, 0)
            tabView.layoutParams = layoutParams
            tabView.textSize = 15f
            tabView.setLines(1)
            tabView.gravity = Gravity.CENTER
        }

        val textView = tabView as TextView
        textView.text = tabNames[position].name

        return textView
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return fragments[position]
    }
}
