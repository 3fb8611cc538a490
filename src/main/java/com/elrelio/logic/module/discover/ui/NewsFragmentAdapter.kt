/*
 * Feeds a pager from a fixed list of prebuilt fragments: a position maps directly to a list index,
 * and the page count is the list size.
 */
package com.elrelio.logic.module.discover.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

internal class NewsFragmentAdapter(val fragments: ArrayList<Fragment>, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
