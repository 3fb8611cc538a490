/*
 * Displays each study tool tab label as a centered 16sp text cell for a shizhefei indicator, with
 * one cell per entry in the list.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elneren.common.ext.setHorizontalPadding
import com.elrelio.service_lib.api.bean.StudyToolTab
import com.shizhefei.view.indicator.Indicator

class HomeStudyToolTabAdapter(var context: Context, var list: List<StudyToolTab>) : Indicator.IndicatorAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is assumed to be a TextView built below, so only its text is
        // reset. A new view gets full-size layout params, centering, 16sp text and 16dp side
        // padding.
        val view = convertView ?: TextView(context).apply {

            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)


            setHorizontalPadding(16.dp)
        }


        (view as TextView).text = list[position].label
        return view
    }

}
