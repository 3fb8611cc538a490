/*
 * Builds the tab strip and pages for a view-pager indicator, one per CourseType in tabNames, which
 * fixes both the tab count and the page order. Each page is a StudyCourseChildFragment made from
 * that type's id and name. Each tab is a plain TextView that shows the same name.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elneren.common.ext.getFit
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseType
import com.shizhefei.view.indicator.IndicatorViewPager

class CourseTypeTabAdapter(
    val context: Context,
    val tabNames: List<CourseType>,
    fragmentManager: FragmentManager
) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    /**
     * Kept only so the adapter holds an inflater made from the given context.
     */
    private var inflate : LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return tabNames.size
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // The page at a position and the tab at that position read the same tabNames entry, so the
        // two stay aligned.
        return StudyCourseChildFragment.newInstance(tabNames[position].id,tabNames[position].name)
    }


    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // A recycled tab view is reused only if it is a TextView; any other view is dropped and a
        // new one is built.
        var textView: TextView? = convertView as? TextView
        if (textView == null) {
            textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val params = layoutParams as LinearLayout.LayoutParams
                // Outer tabs get a wider margin on their outside edge
                if (position == 0) {
                    // For three tabs the margins are 18/14, 14/14 and 14/18 (left/right), from the
                    // dp_18 and dp_14 resources through getFit. With a single tab only the first
                    // branch applies.
                    params.setMargins(getFit(R.dimen.dp_18), 0, getFit(R.dimen.dp_14), 0)
                } else if(position == tabNames.size - 1) {
                    params.setMargins(getFit(R.dimen.dp_14), 0, getFit(R.dimen.dp_18), 0)
                } else {
                    params.setMargins(getFit(R.dimen.dp_14), 0, getFit(R.dimen.dp_14), 0)
                }
                setLayoutParams(params)
            }
        }
        // The text is set on new and reused views alike, so a reused view always shows its current
        // position's name.
        textView.text = tabNames[position].name
        return textView
    }
}
