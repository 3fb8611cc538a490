/*
 * Follows the same pager-with-tabs arrangement as the note adapter, but with no margins. setData
 * refills the shared fragments and tabNames lists in place and notifies the pager. getCount
 * follows tabNames, and getFragmentForPage indexes fragments at the same position. Every bound tab
 * TextView is appended to tabs.
 */
package com.elrelio.logic.sys.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

/**
 * 单行文字tab适配器
 */
class SingleTextAdapter<T : CharSequence>(context: Context, val fragments: ArrayList<Fragment>,
                        val tabNames: ArrayList<T>,
                        fragmentManager: FragmentManager) :
        IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    private var inflater: LayoutInflater? = null
    var tabs: ArrayList<View>? = ArrayList<View>()

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * 刷新变化
     */
    fun setData(fragments: ArrayList<Fragment>, tabNames: ArrayList<T>) {
        this.fragments.run {
            clear()
            addAll(fragments)
        }
        // This follows the same order as fragments: clear first, so handing in these very lists
        // empties them.
        this.tabNames.clear()
        this.tabNames.addAll(tabNames)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabNames.size

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var item = convertView
        if (item == null) {
            item = inflater?.inflate(R.layout.item_single_text, container, false)
        }
        // Unlike the note adapter, the inflated root itself must be the TextView, and any other
        // root makes this cast throw.
        val textView = item as TextView
        textView.run {
            text = tabNames[position]
            tabs?.add(this)
        }
        return item
    }

    override fun getFragmentForPage(position: Int): Fragment = fragments[position]
}
