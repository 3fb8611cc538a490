/*
 * Holds one stage record as plain data: scalar fields for times, scores, counts and text, plus
 * nested lists of StagePowerVo, AidxStageSubjectVo and AidxWeekSpanVo entries. It has no logic of
 * its own beyond the equals, hashCode, copy and toString methods that a Kotlin data class
 * generates.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only stageStatus and aiSummaryStatus are non-null, so every construction must supply them.
 * endTime, finishTime, hasBuy and startTime are typed Any?, so they hold whatever value is passed
 * in with no type check.
 */
data class AidxStageVo(
    val aimStageAi: String?,
    val beginTime: Long?,
    val contentAi: String?,
    val createTime: String?,
    val creater: String?,
    val dateSpan: String?,
    val dxRole: String?,
    val endTime: Any?,
    val finishTime: Any?,
    val hasBuy: Any?,
    val id: Int?,
    val powerList: List<StagePowerVo>?,
    val remark: String?,
    val routerUrl: String?,
    val scoreAim: Int?,
    val scoreEstiStage: Int?,
    val sectionCntUnarrange: Int?,
    val sectionCntUnstudy: Int?,
    val spanArrange: String?,
    val stageIndex: Int?,
    val stageName: String?,
    val stageStatus: Int,
    val aiSummaryStatus: Int,
    val aiSummaryEnable:Boolean?,
    val startTime: Any?,
    val subjectList: List<AidxStageSubjectVo>?,
    val summaryAi: String?,
    val timeArrange: String?,
    val timeLongAll: Int?,
    val timeLongUnarrange: Int?,
    val timeLongUnstudy: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val weekSpanList: List<AidxWeekSpanVo>?,
    val scoreAimName: String?,
    val scoreEstiStageName: String?
)
