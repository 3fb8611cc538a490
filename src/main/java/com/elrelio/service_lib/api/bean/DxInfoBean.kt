/*
 * Nullable dx status record: start and end times kept as both strings and Long stamps, plus finish
 * counters and a showReport flag.
 */
package com.elrelio.service_lib.api.bean

data class DxInfoBean(
    val beginTime: Long?,
    val dxName: String?,
    val dxRole: String?,
    val endTime: String?,
    val endTimeStamp: Long?,
    val startTime: String?,
    val startTimeStamp: Long?,
    val taskDayNumFinish: Int?,
    val taskNumFinish: Int?,
    val taskdStatus: Int?,
    val timeLongRequiredTask: Int?,
    val userid: Int?,
    val showReport: Boolean?,
    val timeLongRequiredTaskName: String?,
    val timeLongRequiredTaskUnit: String?
)
