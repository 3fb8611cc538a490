package com.elrelio.logic.module.discover.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elrelio.service_lib.api.bean.NewsType
import com.shizhefei.view.indicator.Indicator

/**
 * 新闻模块切换类型Adapter
 */
internal class NewsTabAdapter(private var context: Context, var tabNames: List<NewsType>) :
    Indicator.IndicatorAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var convertView = convertView
        if (convertView == null) {
            convertView = TextView(context).apply {
                // -1 by -1 is MATCH_PARENT in both directions, with a 12dp gap left and right.
                val params = FrameLayout.LayoutParams(-1, -1)
                params.setMargins(12.dp, 0, 12.dp, 0)
                layoutParams = params
                textSize = 15f
                setLines(1)
                gravity = Gravity.CENTER
            }
        }
        (convertView as TextView).apply {
            // The text is set on every call because a recycled view may still show another tab's
            // name.
            text = tabNames[position].name
        }
        return convertView!!
    }

    override fun getCount(): Int {
        return tabNames.size
    }
}
