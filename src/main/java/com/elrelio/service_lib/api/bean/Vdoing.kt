/*
 * Immutable record of one vdoing score entry, with its comment, suggestion and audit fields.
 */
package com.elrelio.service_lib.api.bean

/**
 * beginTime is a Long, while createTime and updateTime are strings; no field may be null.
 */
data class Vdoing(
    val beginTime: Long,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val id: Int,
    val majorFlag: Int,
    val remark: String,
    val subjectiveRecordId: Int,
    val updateTime: String,
    val updater: String,
    val vdoingComment: String,
    val vdoingId: Int,
    val vdoingName: String,
    val vdoingScore: Int,
    val vdoingSuggest: String,
    val version: Int
)
