/*
 * Pages a ViewPager over a replaceable list of fragments held by the adapter.
 */
package com.elrelio.logic.module.course.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import java.util.ArrayList

internal class CourseLabelAdapter(var fragments: @JvmSuppressWildcards ArrayList<Fragment>,
                                         fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Swaps in the new list and notifies the pager.
     */
    fun setNewData(fragments: @JvmSuppressWildcards ArrayList<Fragment>) {
        this.fragments = fragments
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE marks every current page as gone, so after setNewData all pages are
        // rebuilt from the new list instead of reusing old ones.
        return PagerAdapter.POSITION_NONE
    }
}
