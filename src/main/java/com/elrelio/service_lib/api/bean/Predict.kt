/*
 * Prediction record whose fields are all nullable; createTime and updateTime are left untyped as
 * Any.
 */
package com.elrelio.service_lib.api.bean

data class Predict(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val predictScore: Int?,//预测分数
    val remark: String?,
    val studyDayName: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
)
