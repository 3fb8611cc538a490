/*
 * Carries a school reminder's nullable begin time, remind settings and URL.
 */
package com.elrelio.service_lib.api.bean

data class SchoolReminderBean(
    val beginTime: Long?,
    val remindOfficial: Boolean?,
    val subscribeRemind: Int?,
    val url: String?
)
