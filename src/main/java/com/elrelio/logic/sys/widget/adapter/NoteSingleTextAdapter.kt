/*
 * Pairs a fragment pager with text tabs whose TextViews get horizontal margins, narrower on the
 * first tab. The fragments and tabNames lists are held by reference and refilled in place by
 * setData, which then notifies the pager. getCount reads tabNames, so fragments must hold at least
 * as many entries for getFragmentForPage. Each bound TextView is also appended to tabs.
 */
package com.elrelio.logic.sys.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elneren.common.ext.getDp
import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

/**
 * 带左右边距的单行文字tab适配器
 */
class NoteSingleTextAdapter(context: Context, val fragments: ArrayList<Fragment>,
                            val tabNames: ArrayList<CharSequence>,
                            fragmentManager: FragmentManager) :
        IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    private var inflater: LayoutInflater? = null
    /**
     * Gains one entry on every getViewForTab call, including rebinds of a recycled view, so it
     * does not hold exactly one view per position.
     */
    var tabs: ArrayList<View>? = ArrayList<View>()

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * 刷新变化
     */
    fun setData(fragments: ArrayList<Fragment>, tabNames: ArrayList<CharSequence>) {
        // Clearing runs before copying, so passing in the adapter's own lists would leave them
        // empty.
        this.fragments.run {
            clear()
            addAll(fragments)
        }
        this.tabNames.clear()
        this.tabNames.addAll(tabNames)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabNames.size

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var item = convertView
        if (item == null) {
            item = inflater?.inflate(R.layout.item_note_single_text, container, false)
        }
        val textView = item!!.findViewById<TextView>(R.id.tab_text)
        textView.run {
            text = tabNames[position]
            tabs?.add(this)
            // 第一个tab的左右边距较小
            if (position == 0) {
                // -2 is WRAP_CONTENT for both width and height.
                val params = RelativeLayout.LayoutParams(-2, -2)
                params.setMargins(getDp(8), 0, getDp(8), 0)
                layoutParams = params
            } else {
                val params = RelativeLayout.LayoutParams(-2, -2)
                params.setMargins(getDp(18), 0, getDp(18), 0)
                layoutParams = params
            }
        }
        return item
    }

    override fun getFragmentForPage(position: Int): Fragment = fragments[position]
}
