/*
 * Backs a tabbed pager: each Subject in tabNames becomes a tab labelled with its subjectName, and
 * the fragment at the same index becomes that tab's page. The tab count comes only from tabNames,
 * so fragments must hold at least as many entries in the same order.
 */
package com.elrelio.logic.module.gk.ui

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

class QuesPagerAdapter(context: Context, val tabNames: List<Subject>, val fragments: List<Fragment>, fragmentManager: FragmentManager) :
    IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return tabNames.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val textView =
            (convertView ?: inflater.inflate(R.layout.layout_ques_back_tab, container, false)) as TextView
        textView.text = tabNames[position].subjectName
        return textView
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return fragments[position]
    }

}
