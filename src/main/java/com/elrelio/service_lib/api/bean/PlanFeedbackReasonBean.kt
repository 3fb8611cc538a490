/*
 * Carries one feedback reason, with every data field nullable.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only check is a var, starting false, so it can change without copy().
 */
data class PlanFeedbackReasonBean(
    val beginTime: Long?,
    val createTime: String?,
    val createTimeName: String?,
    val creater: String?,
    val id: Int?,
    val majorFlag: Int?,
    val reason: String?,
    val remark: String?,
    val type: Int?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?,
    var check : Boolean = false
)
