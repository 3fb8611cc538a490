/*
 * Supplies tab-strip views and page fragments to IndicatorViewPager from two parallel lists
 * indexed by position. The count comes from tabNames, so fragments must hold at least as many
 * entries.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

internal class InsistRankingAdapter(context: Context, val tabNames: List<String>,
                                    val fragments: List<Fragment>,
                                    fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return tabNames.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // Reuses convertView when one is given. The tab layout's root must be a TextView, or the
        // cast below throws.
        val view = convertView ?: inflater.inflate(R.layout.layout_insist_ranking_tab, container, false)
        (view as TextView).also {
            it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            it.text = tabNames[position]
        }
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Returns the prebuilt instance instead of creating one, so a position always maps to the
        // same fragment object.
        return fragments[position]
    }

}
