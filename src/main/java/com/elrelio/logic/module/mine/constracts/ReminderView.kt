/*
 * Gives the presenter two callbacks: one receives the seven-day picker list with its source bean,
 * and the other reports a saved reminder.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ReminderBean
import com.elrelio.service_lib.api.bean.WeekPickerBean

interface ReminderView : MVPView {
    fun provideReminderInfo(weekPickerBean: List<WeekPickerBean>,reminderBean: ReminderBean)
    fun saveReminderSuccess()
}
