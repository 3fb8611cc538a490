/*
 * Holds two non-null task counts: taskNumRemain and taskNumWeek.
 */
package com.elrelio.service_lib.api.bean

data class TaskStudyReminder(val taskNumRemain: Int, val taskNumWeek: Int)
