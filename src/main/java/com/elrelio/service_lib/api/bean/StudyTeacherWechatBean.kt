/*
 * Carries nullable package, SKU and WeChat fields; only missionPrimaryFlag is a required non-null
 * Int.
 */
package com.elrelio.service_lib.api.bean

data class StudyTeacherWechatBean(
    val packageId: Int?,
    val promoteDoc: String?,
    val routerPath: String?,
    val skuId: Int?,
    val skuName: String?,
    val wechatNum: String?,
    val wechatUrl: String?,
    val missionPrimaryFlag: Int
)
