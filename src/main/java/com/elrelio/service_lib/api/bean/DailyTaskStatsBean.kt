/*
 * Holds daily task statistics and on/off flags; every field is nullable and defaults to null, so
 * any subset of values can be built.
 */
package com.elrelio.service_lib.api.bean

data class DailyTaskStatsBean(
    val aidxTaskdFlag: Int? = null,
    val id: Int? = null,
    val quesCnt: Int? = null,
    val rearrangeTodayEnable: Boolean? = null,
    val aimChangeUrl: String? = null,
    val resetEnable: Boolean? = null,
    val remark: String? = null,
    val taskCnt: Int? = null,
    val taskCntFinish: Int? = null,
    val timeLong: Int? = null,
    val timeLongName: String? = null,
    val aimChangeEnable: Boolean? = null,
    val habitChangeEnable: Boolean? = null,
    val reStudyEnable: Boolean? = null
)
