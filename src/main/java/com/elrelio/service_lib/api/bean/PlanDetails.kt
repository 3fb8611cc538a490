/*
 * Holds one plan's details as a read-only value; every field is a val, so a changed plan needs
 * copy().
 */
package com.elrelio.service_lib.api.bean

/**
 * Only wechatCrmKey may be null, and courseCnt and courseIdBind become 0 when not passed.
 */
data class PlanDetails(
    val dxDays: Int,
    val dxIntro: String,
    val dxName: String,
    val dxRole: String,
    val dxStyle: Int,
    val id: Int,
    val imgContent: String,
    val imgContentList: List<String>,
    val imgCover: String,
    val isDel: Int,
    val joinFlag: Boolean,
    val joinable: Boolean,
    val missionColor: String,
    val primaryMission: Boolean,
    val remark: String,
    val taskNumAll: Int,
    val wechatUrl: String,
    val wechatCrmKey: String?,
    val courseCnt : Int = 0,
    val courseIdBind : Int = 0
)
