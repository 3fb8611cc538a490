/*
 * Carries one source record; every field except sourceId is nullable, so readers must handle
 * missing values.
 */
package com.elrelio.service_lib.api.bean

data class QuesHistorySourceBean(
    val beginTime: Long?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val id: Int?,
    val majorFlag: Int?,
    val remark: String?,
    val sortFlag: Int?,
    val sourceId: Int,
    val sourceName: String?,
    val storeTypeList: String?,
    val subjectIdList: String?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?,
    var check: Boolean = false
)
