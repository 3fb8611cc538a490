/*
 * Supplies a tab indicator and pager with one text tab per subject and one prebuilt fragment per
 * page. The page count comes from tabNames, so fragments must hold at least as many entries, in
 * the same order.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Subject
import com.shizhefei.view.indicator.IndicatorViewPager

internal class QuesPagerAdapter(
    context: Context, val tabNames: List<Subject>,
    val fragments: List<Fragment>, fm: FragmentManager
) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return tabNames.size
    }

    /**
     * Reuses convertView when one is given, else inflates the tab layout; that layout's root must
     * be a TextView for the cast to hold.
     */
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var tv = convertView
        if (tv == null) {
            tv = inflater.inflate(R.layout.layout_ques_back_tab, container, false)
        }
        (tv as TextView).text = tabNames[position].subjectName
        return tv
    }

    override fun getFragmentForPage(position: Int): Fragment? {
        return fragments[position]
    }

    init {
        inflater = LayoutInflater.from(context)
    }
}
