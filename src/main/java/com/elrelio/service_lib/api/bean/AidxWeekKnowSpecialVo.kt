/*
 * Holds one immutable record of plain values with no logic; every property is a read-only nullable
 * val, so callers must handle null for each field.
 */
package com.elrelio.service_lib.api.bean

/**
 * Numeric fields and their String companions, such as timeLongFinish and timeLongFinishName, are
 * stored independently, and nothing here keeps them consistent.
 */
data class AidxWeekKnowSpecialVo(
    val aidxWeekId: Int?,
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val debugMsg: String?,
    val dxRole: String?,
    val id: Int?,
    val isDel: Int?,
    val knowSpecialFlag: Int?,
    val knowSpecialId: Int?,
    val knowSpecialName: String?,
    val knowSpecialType: Int?,
    val quesCntFinish: Int?,
    val quesCntReal: Int?,
    val remark: String?,
    val scoreAvg: String?,
    val studyDegree: Int?,
    val studyDegreeName: String?,
    val subjectId: Int?,
    val summaryDocAi: String?,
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
    val year: String?
)
