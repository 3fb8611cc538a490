/*
 * Holds one week label; selected is the only mutable, non-nullable field.
 */
package com.elrelio.service_lib.api.bean

data class AIstWeekLabelVo(
  val id: Int?,
  val weekEnd: String?,
  val weekShow: String?, // 周标签
  val curWeekFlag: Boolean?,
  val weekStart: String?,
  var selected: Boolean
)
