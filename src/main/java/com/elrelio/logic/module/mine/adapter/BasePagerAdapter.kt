/*
 * Pager adapter over a caller-owned fragment list (the mall's category pages). The caller refills the
 * list with new fragments and calls notifyDataSetChanged: every page then reports POSITION_NONE, so
 * the pager drops the old fragments and builds the pages again from the list.
 * (The mall imported a sys.base.BasePagerAdapter that exists nowhere; this is mine's own.)
 */
package com.elrelio.logic.module.mine.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BasePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
