/*
 * Feeds an Indicator a row of centered 14sp TextView tabs, one for each entry in tabNames, with
 * padding as each tab's left and right margin; a null list yields zero tabs.
 */
package com.elrelio.logic.sys

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.shizhefei.view.indicator.Indicator

/**
 * 一排等分标签
 */
class SimpleTabAdapter(val context: Context, var tabNames: List<String>? = null, val padding: Int = 0) : Indicator.IndicatorAdapter() {

    fun setTabName(tabs: List<String>) {
        tabNames = tabs
        // Replacing the list alone would not refresh the indicator; the notify call makes it query
        // getCount and getView again.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabNames?.size ?: 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new TextView is built only when there is no convertView, so its margins and text size
        // are set once and a reused view keeps them.
        val tv = (convertView ?: TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            layoutParams.also { _layoutParams ->
                (_layoutParams as ViewGroup.MarginLayoutParams).also { marginLayoutParams ->
                    marginLayoutParams.setMargins(padding, 0, padding, 0)
                    this.layoutParams = marginLayoutParams
                }
            }
        }) as TextView

        tv.text = tabNames?.get(position) ?: ""
        return tv
    }
}
