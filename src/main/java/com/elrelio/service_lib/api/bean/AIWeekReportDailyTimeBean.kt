/*
 * Immutable record of a daily time entry; only daily, dailyName, timeLong, timeLongName and
 * weekName are non-nullable.
 */
package com.elrelio.service_lib.api.bean

data class AIWeekReportDailyTimeBean(
  val beginTime: String?,
  val createTime: Any?,
  val creater: String?,
  val daily: String,
  val dailyName: String,
  val id: String?,
  val remark: String?,
  val timeLong: Int,
  val timeLongName: String,
  val updateTime: Any?,
  val updater: String?,
  val version: String?,
  val weekName: String
)
