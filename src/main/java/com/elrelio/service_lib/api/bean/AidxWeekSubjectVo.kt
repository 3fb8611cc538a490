/*
 * Holds one subject's weekly record with a nested AidxWeekKnowSpecialVo list; every field is
 * nullable, so callers must handle absent values.
 */
package com.elrelio.service_lib.api.bean

/**
 * Being a data class, equals, hashCode and copy cover all sixteen fields, including that nested
 * list.
 */
data class AidxWeekSubjectVo(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val debugMsg: String?,
    val id: Int?,
    val isDel: Int?,
    val knowSpecialList: List<AidxWeekKnowSpecialVo>?,
    val remark: String?,
    val subjectId: Int?,
    val subjectName: String?,
    val tipMessage: String?,
    val updateTime: String?,
    val updater: String?,
    val uuid: String?,
    val version: Int?,
    val year: String?
)
