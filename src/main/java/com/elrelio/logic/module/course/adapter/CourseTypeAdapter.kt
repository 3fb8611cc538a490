/*
 * Supplies tab views for an Indicator from a list of course labels and widens the gap between tabs
 * to fit the screen width. measureWidth runs on construction and on each setNewData, updating the
 * shared padding field before notifyDataSetChanged asks getView for new tab views that apply it.
 * The first tab's left edge and the last tab's right edge use the fixed dp_16 padding instead.
 */
package com.elrelio.logic.module.course.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elneren.common.ext.screenWidth
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseLabel
import com.shizhefei.view.indicator.Indicator

class CourseTypeAdapter(val context: Context, tabNames: List<CourseLabel>) :
    Indicator.IndicatorAdapter() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Starts at 0.73333335 of dp_16 and may be raised by measureWidth; a raised value is the
     * starting point for the next measurement.
     */
    private var padding = context.resources.getDimension(R.dimen.dp_16) * 0.73333335f
    private val paddingDef = context.resources.getDimension(R.dimen.dp_16)
    var tabNames = tabNames

    init {
        measureWidth(context)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNewData(tabNames: List<CourseLabel>) {
        this.tabNames = tabNames
        measureWidth(context)
        notifyDataSetChanged()
    }

    /**
     * Adds paddingDef once, then each title plus two paddings, measuring the first title at
     * textSize20 and the rest at textSizeBig, against the screen width minus 4dp.
     */
    private fun measureWidth(context: Context){
        val subHorizontalDimension = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1.0f * 4,
            context.resources.displayMetrics
        )
        val padding: Float = padding
        val realWidth: Float = context.screenWidth - subHorizontalDimension

        val paint = Paint()
        val firstTitleSize = context.resources.getDimension(R.dimen.textSize20)
        val titleSize = context.resources.getDimension(R.dimen.textSizeBig)
        val size = tabNames.size
        var sumWidth = 0f
        for (i in 0 until size) {
            val title = tabNames[i]
            if (i == 0) {
                paint.textSize = firstTitleSize
            } else {
                paint.textSize = titleSize
            }
            val titleWidth: Float = paint.measureText(title.name)
            if (i == 0) {
                sumWidth += paddingDef
            }
            sumWidth += titleWidth + padding * 2
            // When tab i is the first to pass the limit and is not the last tab, currentOffset is
            // spread over the 2i paddings of the earlier tabs. E.g. realWidth 1000, padding 12,
            // paddingDef 16, titles 100 wide: after tab 7 sumWidth is 1008, currentOffset is 1000
            // - (1008 - 50 - 24) = 66, and padding becomes 12 + 66/14, about 16.7.
            if (sumWidth > realWidth) {
                if (i != tabNames.size - 1) {
                    // If the tab overflows even without its own padding, padding is left
                    // unchanged.
                    if (sumWidth - padding * 2 > realWidth) {
                        break
                    }
                    val currentOffset = realWidth - (sumWidth - titleWidth / 2 - padding * 2)
                    if (i > 0) {
                        this.padding = padding + currentOffset / (i * 2)
                    }
                }
                break
            }
        }
    }

    override fun getCount(): Int {
        return tabNames.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // Padding is applied only when a view is inflated; a reused convertView keeps the padding
        // it already had.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_course_type_tab, parent, false)
            if (position == 0) {
                convertView!!.setPadding(paddingDef.toInt(), 0, (if (position == count - 1) paddingDef else padding).toInt(), 0)
            } else if (position == count - 1) {
                convertView!!.setPadding(padding.toInt(), 0, paddingDef.toInt(), 0)
            } else {
                convertView!!.setPadding(padding.toInt(), 0, padding.toInt(), 0)
            }
        }
        // The tab layout's root must be a TextView, since the view is cast and its text set
        // directly.
        val textView = convertView as TextView?
        textView!!.text = tabNames[position].name
        return textView
    }
}
