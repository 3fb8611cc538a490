/*
 * Feeds an IndicatorViewPager with tab views and fragments: each Tab supplies a title and an
 * optional tag icon, and the page at the same index comes from fragments. setData empties and
 * refills the lists given to the constructor, so callers holding them see the change, and then
 * notifies the pager. getCount follows tabs, so fragments must have at least as many entries as
 * tabs.
 */
package com.elrelio.logic.module.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.shizhefei.view.indicator.IndicatorViewPager

/**
 * 课程详情页标签适配器
 */
class CourseDetailTabAdapter(context: Context,
                             val fragments:ArrayList<Fragment>,
                             val tabs:ArrayList<Tab>,
                             fragmentManager: FragmentManager
):
    IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    private var inflater:LayoutInflater? = LayoutInflater.from(context)
    /**
     * Every view returned by getViewForTab is appended here, including reused convert views, so
     * one view can appear more than once; neither clear nor setData empties this list.
     */
    var tabViews:ArrayList<View>? = ArrayList()

    fun setData(fragments:ArrayList<Fragment>, tabs:ArrayList<Tab>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.tabs.clear()
        this.tabs.addAll(tabs)
        notifyDataSetChanged()
    }

    /**
     * Empties both lists without notifying the pager, unlike setData.
     */
    fun clear() {
        fragments.clear()
        tabs.clear()
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val view = convertView ?: inflater?.inflate(R.layout.layout_course_detail_tab, container, false)
        view?.run {
            findViewById<TextView>(R.id.tv_tab_content)?.run {
                text = tabs[position].title
            }
            findViewById<ImageView>(R.id.iv_tag)?.run {
                // A tagRes of 0, the default, hides the icon; any positive resource id is drawn
                // and the icon is shown.
                if (tabs[position].tagRes > 0) {
                    setImageResource(tabs[position].tagRes)
                    visible(true)
                } else {
                    visible(false)
                }
            }
            tabViews?.add(view)
        }

        return view!!
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return fragments[position]
    }

    data class Tab(val title:CharSequence, val tagRes:Int = 0)
}
