/*
 * Holds a required QR code and URL, plus nullable title, button, intro and key strings.
 */
package com.elrelio.service_lib.api.bean

data class JoinPlanResult(
    val wechatQrcode: String,
    val wechatUrl: String,
    val wechatCrmKey: String?,
    val wechatImgTitle: String?,
    val wechatPopButton: String?,
    val wechatPopIntro: String?,
    val wechatPopTitle: String?
)
