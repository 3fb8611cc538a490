/*
 * Pager adapter of the home screens (MainActivity, GKMainActivity) over a fixed array of tab
 * fragments; only the current page is resumed, so the lazy fragments see which tab shows.
 */
package com.elrelio.logic.module.common.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainFragmentPagerAdapter(
    fm: FragmentManager,
    private val fragments: Array<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
