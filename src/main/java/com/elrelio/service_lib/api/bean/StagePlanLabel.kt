/*
 * Describes one time stage of a plan, with its index, status, start time and date range.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every field is nullable, so callers must handle missing values.
 */
data class StagePlanLabel (
    val beginTime: Long?, //时间阶段对应的时间
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val id: Int?,
    val majorFlag: Int?,
    val remark: String?,
    val stageIndex: Int?,
    val stageStatus: Int?,
    val stageName: String?,
    val updateTime: String?,
    val dateSpan: String?, //时间范围
    val updater: String?,
    val version: Int?
)
