/*
 * Holds one day's task summary for a week view: start time, finish and task counts,
 * current/finished-day flags, task type and subject names.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable, so readers must handle null for each one, including the counts and
 * subjectList.
 */
data class BFJTaskFromWeekBean(
    val beginTime: Long?,
    val finishNum: Int?,// 0,
    val gxtName: String?,// "基础提高阶段",
    val isCurrentDay: Boolean?,// true,
    val isFinishDay: Boolean?,// true,
    val sectionNum: Int?,// 11,
    val sectionNumLive: Int?,// 0,
    val subjectList: List<String>?,// ["语文"],
    val taskDayId: Long?,// 39652,
    val taskNum: Int?,// 0,
    val taskType: Int?,// 1,
    val taskTypeName: String?,// "正课",
    val title: String?,// "刷题做练习"
)
