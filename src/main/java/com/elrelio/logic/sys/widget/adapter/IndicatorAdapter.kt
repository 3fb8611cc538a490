/*
 * Supplies an Indicator with one TextView per entry in tabNames, inflating item_single_text only
 * when no recycled view is passed in, then setting its text from the matching position.
 */
package com.elrelio.logic.sys.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrelio.logic.R
import com.shizhefei.view.indicator.Indicator

/**
 * 单行文字Indicator适配器
 */
class IndicatorAdapter(context: Context, val tabNames: ArrayList<CharSequence>) :
        Indicator.IndicatorAdapter() {
    private var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int = tabNames.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var item = convertView
        if (item == null) {
            item = inflater?.inflate(R.layout.item_single_text, parent, false)
        }
        (item as TextView).apply {
            text = tabNames[position]
        }
        return item
    }

}
