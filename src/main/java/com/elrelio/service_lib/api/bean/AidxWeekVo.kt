/*
 * Immutable holder for one weekly record, pairing raw figures such as question counts and time
 * lengths with ready-made display strings, plus a nested per-subject list.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable with no default, so callers must pass all arguments and handle absent
 * values themselves.
 */
data class AidxWeekVo(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val debugMsg: String?,
    val dxRole: String?,
    val id: Int?,
    val isDel: Int?,
    val planAi: String?,
    val quesCntFinish: Int?,
    val quesCntReal: Int?,
    val quesCntRight: Int?,
    val remark: String?,
    val rightRatioName: String?,
    val stageId: Int?,
    val stageIndex: Int?,
    val subjectList: List<AidxWeekSubjectVo>?,
    val summaryAi: String?,
    val timeLongEsti: Int?,
    val timeLongFinish: Int?,
    val timeLongFinishName: String?,
    val timeLongReal: Int?,
    val timeLongRealName: String?,
    val tipMessage: String?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val uuid: String?,
    val version: Int?,
    val weekEnd: String?,
    val weekStart: String?,
    val year: String?
)
