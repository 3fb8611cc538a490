/*
 * Groups one taskDay's reminders: live and exam string maps plus dailyList tasks.
 */
package com.elrelio.service_lib.api.bean

data class TaskStudyReminderDaily(
    val liveList: List<Map<String, String>>,
    val examList: List<Map<String, String>>,
    val dailyList: List<ReminderDailyTask>,
    val taskDay: String
)
