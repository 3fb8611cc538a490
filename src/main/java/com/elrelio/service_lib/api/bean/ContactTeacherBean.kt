/*
 * All-nullable contact data: WeChat number and link, promotion text, router path, and package and
 * SKU ids.
 */
package com.elrelio.service_lib.api.bean

data class ContactTeacherBean(
    val packageId: Int?,
    val promoteDoc: String?,
    val routerPath: String?,
    val skuId: Int?,
    val wechatNum: String?,
    val wechatUrl: String?
)
