/*
 * Supplies wheel rows from an integer list, shown two digits wide, so 5 appears as "05".
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import com.elrelio.logic.R
import com.elrelio.timepicker.adapters.AbstractWheelTextAdapter

class StudyRemindWheelAdapter(context: Context, private val data: List<Int>) :
    AbstractWheelTextAdapter(
        context,
        R.layout.layout_study_remind_time_item,
        R.id.tv_hours
    ) {

    override fun getItemsCount(): Int = data.size

    override fun getItemText(index: Int): CharSequence? {
        // An index outside the list yields null instead of text.
        return if (index in 0 until itemsCount) {
            String.format("%02d", data[index])
        } else {
            null
        }
    }

}
