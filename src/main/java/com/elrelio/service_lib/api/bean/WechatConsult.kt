/*
 * Carries WeChat consult image, links, route path and CRM keys; every field is nullable, so any
 * may be absent.
 */
package com.elrelio.service_lib.api.bean

data class WechatConsult(
    val wxConsultImage: String?,
    val wxConsultUrl: String?,
    val wxConsulRoutePath: String?,//微信小程序客服消息路径
    val wxCustomerServiceUrl: String?,//外部链接
    val schoolAimCrmKey:String?,
    val mlkWxConsultCrmKey:String?

)
