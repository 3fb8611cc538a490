/*
 * Feeds the indicator pager with tab views and pages: tab i is labelled tabNames[i] and shows
 * fragments[i]. The two lists must therefore have the same length and order, and the count is
 * taken from tabNames.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

/**
 * 排行榜学习榜、打卡榜
 */

internal class InsistRankingTypeAdapter(
        context: Context,
        val tabNames: List<String>,
        val fragments: List<Fragment>,
        fm: FragmentManager
) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {
    private val inflater = LayoutInflater.from(context)
    
    override fun getCount(): Int = tabNames.size
    
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var convertView = convertView
        // A recycled tab view is reused and only its text is changed; the tab layout's root must
        // be a TextView because of the cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_insist_ranking_tab, container, false)
        }
        val textView = convertView as TextView
        textView.text = tabNames[position]
        return textView
    }
    
    override fun getFragmentForPage(position: Int): Fragment {
        return fragments[position]
    }
}
