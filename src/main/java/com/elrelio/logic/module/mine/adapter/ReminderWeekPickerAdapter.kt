/*
 * Binds week-picker entries whose item view is itself a CheckedTextView, showing the day name and
 * its checked state.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.WeekPickerBean

class ReminderWeekPickerAdapter :
    BaseQuickAdapter<WeekPickerBean, BaseViewHolder>(R.layout.item_reminder_week_picker) {

    override fun convert(holder: BaseViewHolder, weekPickerBean: WeekPickerBean?) {
        weekPickerBean ?: return

        with(holder.itemView) {
            (this as? CheckedTextView)?.apply {
                text = weekPickerBean.dateName
                isChecked = weekPickerBean.checked
            }
        }
    }

}
