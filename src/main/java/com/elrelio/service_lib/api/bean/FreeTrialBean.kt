/*
 * Immutable data pairing an optional course list with end time as text and timestamp, follow-up
 * texts and a route URL.
 */
package com.elrelio.service_lib.api.bean

data class FreeTrialBean(
    val courseList: List<FreeTrialCourse>?,
    val endTime: String?,
    val endTimestamp: Long?,
    val leadWechatTextAfter: String?,
    val leadWechatTitleAfter: String?,
    val routeUrl: String?
)
