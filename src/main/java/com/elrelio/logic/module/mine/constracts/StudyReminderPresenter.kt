/*
 * Fetches the user's study reminder from the API and tells the view either its time and chosen
 * weekdays or that no reminder is set. Closing the reminder calls the API, resets the view and
 * refreshes the user profile. Both requests show loading; a failed fetch is shown as "not set",
 * while a failed close only toasts the error.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class StudyReminderPresenter(view: StudyReminderView) : BaseRCPresenter<StudyReminderView>(view) {
    fun reminderInfo() {
        request({ ApiClient.retrofit().reminderInfo() }, { resp ->
            val reminderInfo = resp.data
            // A missing data field or status counts as off.
            val status = resp.data?.status ?: false
            // Names arrive comma-separated, so "a,b" yields two entries.
            val dateNames = reminderInfo?.applyDateName?.takeIf { it.isNotEmpty() }?.split(",")

            if (dateNames.isNullOrEmpty() || !status) {
                viewNotify { notSetEverydayReminder() }
            } else {
                // All seven weekdays selected: shown as "every day"
                if (dateNames.size == 7) {
                    viewNotify {
                        hasSetEverydayReminder(
                            reminderInfo?.remindTime ?: "",
                            arrayListOf(getString(R.string.mail_everyday))
                        )
                    }
                } else {
                    // A missing remind time is passed as an empty string.
                    viewNotify { hasSetEverydayReminder(reminderInfo?.remindTime ?: "", dateNames) }
                }
            }
        }, { viewNotify { notSetEverydayReminder() } }, loading = true)
    }

    fun closeReminder() {
        request({ ApiClient.retrofit().closeReminder() },
            {
                viewNotify { notSetEverydayReminder() }
                UserController.updateProfile()
            }, {
                it.toast()
            }, loading = true)

    }
}
