/*
 * Groups one daily task's fields; all three must be supplied, none nullable.
 */
package com.elrelio.service_lib.api.bean

data class ReminderDailyTask(
        val missionPrimaryInfo: String,
        val taskDay: String,
        val dxPlanNameList: List<String>

)
