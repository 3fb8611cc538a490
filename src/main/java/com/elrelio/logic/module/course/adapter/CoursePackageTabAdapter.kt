/*
 * Supplies an IndicatorViewPager with one tab view and one fragment per page, matching the tabs
 * and fragments lists by index. getCount uses only tabs, so fragments needs an entry for every tab
 * or getFragmentForPage goes out of range. Both lists are the instances handed to the constructor
 * and are edited in place.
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

class CoursePackageTabAdapter(
    context: Context, val fragments: ArrayList<Fragment>,
    val tabs: ArrayList<Tab>,
    fragmentManager: FragmentManager
) : IndicatorViewPager.IndicatorFragmentPagerAdapter(
    fragmentManager
) {

    private var inflater: LayoutInflater? = LayoutInflater.from(context)

    data class Tab(val title: CharSequence,val tagRes:Int = 0,val margin:Int)

    /**
     * Empties and refills the held lists, then notifies so the pager rebuilds its pages and tab
     * views from the new contents.
     */
    fun setData(fragments:ArrayList<Fragment>,tabs:ArrayList<Tab>){
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.tabs.clear()
        this.tabs.addAll(tabs)
        notifyDataSetChanged()
    }

    /**
     * Empties both lists without notifying, so the pager only learns of the change at a later
     * notifyDataSetChanged, such as the one in setData.
     */
    fun clear(){
        this.fragments.clear()
        this.tabs.clear()
    }

    override fun getCount(): Int {
        return tabs.size
    }

    /**
     * Reuses convertView when one is given and inflates only otherwise. The tag icon shows only
     * for a tagRes above zero, so the default 0 hides it.
     */
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = inflater?.inflate(R.layout.layout_course_package_tab,container,false)
        }
        view?.apply {
            findViewById<TextView>(R.id.tv_tab_content)?.text = tabs[position].title
            //目录的tag
            findViewById<ImageView>(R.id.iv_tag)?.also {
                if(tabs[position].tagRes > 0){
                    it.setImageResource(tabs[position].tagRes)
                    it.visible(true)
                }else{
                    it.visible(false)
                }

            }

        }
        return view!!
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return fragments[position]
    }


}
