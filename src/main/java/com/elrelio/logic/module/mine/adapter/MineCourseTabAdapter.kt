/*
 * Supplies tab views for an indicator, one per CourseType name. The constructor measures all names
 * once at textSize15 against the screen width less a fixed margin. When a tab only partly
 * overflows, it widens the shared padding so the tabs before it spread over the leftover width.
 * getView applies that padding as it inflates each tab, with the default padding on the outer
 * sides of the first and last tabs. Changing tabNames later does not remeasure.
 */
package com.elrelio.logic.module.mine.adapter

import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elneren.common.ext.getScreenWidth
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseType
import com.shizhefei.view.indicator.Indicator

class MineCourseTabAdapter(context: Context, private val tabNames: MutableList<CourseType>) : Indicator.IndicatorAdapter() {

    private var inflater: LayoutInflater? = LayoutInflater.from(context)
    private val paddingDef:Float
    private var padding:Float

    init {
        paddingDef = context.resources.getDimension(R.dimen.marginMiddle)
        padding = context.resources.getDimension(R.dimen.marginMiddle)

        measureWidth(context)
    }

    private fun measureWidth(context: Context) {

        val maxWidth = getScreenWidth(context) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, context.resources.displayMetrics)     //屏幕宽度

        val p = Paint()
        val size = context.resources.getDimension(R.dimen.textSize15)
        var totalWidth = 0f
        for (i in 0 until tabNames.size) {
            val cType = tabNames[i]
            p.textSize = size
            if (i == 0) {
                totalWidth += paddingDef
            }
            // The running width adds paddingDef once at the start, then both paddings plus the
            // text width for each tab.
            totalWidth += padding * 2 + p.measureText(cType.name)   //左右叠加
            if (totalWidth > maxWidth) {
                if (i != tabNames.size - 1) {
                    // The loop adjusts only when the overflow fits inside this tab's own padding.
                    // The space left, up to half of this tab's text, is divided across the 2*i
                    // padding slots of the earlier tabs. With maxWidth 1110, padding 20 and 100 px
                    // names, the overflow comes at i=7, edgeWidth is 60 and padding grows by
                    // 60/14.
                    if (totalWidth - padding * 2 <= maxWidth) {
                        //多出的宽度是需要平均分配的
                        val edgeWidth =
                            maxWidth - (totalWidth - padding * 2 - p.measureText(cType.name) / 2)
                        padding += edgeWidth / (i * 2)  //内外边距都加上
                    }
                }
                break   //临界
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var cv = convertView
        // Padding is set only when a new view is inflated; a reused convertView keeps the padding
        // it was given.
        if (cv == null) {
            cv = inflater?.inflate(R.layout.layout_course_detail_tab, parent, false)
            if (position == 0) {
                cv?.setPadding(paddingDef.toInt(), 0, padding.toInt(), 0)
            } else if (position == count - 1) {
                cv?.setPadding(padding.toInt(), 0, paddingDef.toInt(), 0)
            } else {
                cv?.setPadding(padding.toInt(), 0, padding.toInt(), 0)
            }
        }

        (cv as TextView).text = tabNames[position].name

        return cv
    }

    override fun getCount(): Int {
        return tabNames.size
    }
}
