/*
 * Holds one record as plain values with no behaviour: finished and total counts for course time,
 * knowledge specials, questions and sections; current, aim and total scores, each with its own
 * name string; and current and aim ratios, keyed by stageId, subjectId and userid.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable and has no default, so each must be passed at construction, null
 * included; the generated equals, hashCode and copy cover all of them.
 */
data class AidxStageSubjectVo(
    val beginTime: Long?,
    val courseTimeLongFinish: Int?,
    val courseTimeLongFinishName: String?,
    val courseTimeLongTotal: Int?,
    val courseTimeLongTotalName: String?,
    val createTime: String?,
    val creater: String?,
    val dxRole: String?,
    val id: Int?,
    val knowSpecialCntFinish: Int?,
    val knowSpecialCntTotal: Int?,
    val quesCntFinish: Int?,
    val quesCntTotal: Int?,
    val ratioRightAim: Int?,
    val ratioRightCur: Int?,
    val remark: String?,
    val scoreAim: Int?,
    val scoreAimName: String?,
    val scoreCur: Int?,
    val scoreCurName: String?,
    val scoreTotal: Int?,
    val scoreTotalName: String?,
    val sectionCntArrange: Int?,
    val sectionCntFinish: Int?,
    val sectionCntTotal: Int?,
    val sectionCntUnarrange: Int?, // 未安排课程数量
    val stageId: Int?,
    val stageIndex: Int?,
    val subjectId: Int?,
    val summaryAi: String?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val scoreReachName: String?,
)
