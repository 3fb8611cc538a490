/*
 * Pages through invitation posters, one fragment per poster URL. Every fragment gets the same
 * qrcode and tip.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elrelio.logic.module.mine.ui.InvitePosterFragment

class PosterPagerAdapter(
    fm: FragmentManager,
    posters: List<String>,
    qrcode: String,
    tip: String
) : FragmentStatePagerAdapter(fm) {
    private val fragments = mutableListOf<InvitePosterFragment>()

    /**
     * Fragments are built once, in the same order as posters. An empty posters list gives zero
     * pages.
     */
    init {
        for (i in posters.indices) {
            fragments.add(InvitePosterFragment.newInstance(posters[i], qrcode, tip))
        }
    }

    /**
     * Returns the prebuilt fragment at that index rather than creating a new one.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size
}
