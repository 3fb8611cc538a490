/*
 * Supplies the week wheel with one text row per WeekScheduleBean, labeled with its weekIndexName,
 * or with an empty string when that is null.
 */
package com.elrelio.logic.module.study.dialog

import android.content.Context
import android.widget.TextView
import com.elneren.common.ext.getDp
import com.elrelio.service_lib.api.bean.WeekScheduleBean
import com.elrelio.timepicker.adapters.AbstractWheelTextAdapter

class WheelTextAdapter(context: Context, private val scheduleBean: List<WeekScheduleBean>) :
    AbstractWheelTextAdapter(context) {
    override fun getItemsCount() = scheduleBean.size

    override fun getItemText(index: Int) = scheduleBean[index].weekIndexName ?: ""

    override fun configureTextView(view: TextView?) {
        super.configureTextView(view)
        // Adds 13dp above and below each row after the base styling.
        view?.setPadding(0, 13.getDp(), 0, 13.getDp())
    }
}
