/*
 * Holds a collected school's nullable begin time, reminder settings and link.
 */
package com.elrelio.service_lib.api.bean

data class CollectSchoolBean(
    val beginTime: Long?,
    val remindOfficial: Boolean?,
    val subscribeRemind: Int?,
    val url: String?
)
