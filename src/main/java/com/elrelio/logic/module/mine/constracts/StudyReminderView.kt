/*
 * Callbacks the study reminder presenter uses to show a set reminder or no reminder.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface StudyReminderView : MVPView {
    fun hasSetEverydayReminder(time: String, weeks: List<String>)
    fun notSetEverydayReminder()
}
