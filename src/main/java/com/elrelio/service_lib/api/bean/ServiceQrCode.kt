/*
 * Contact entry with name, WeChat details and route; only isExpand is mutable, defaulting to
 * false.
 */
package com.elrelio.service_lib.api.bean

data class ServiceQrCode(
    val name: String,  // 客服名字
    val wechatNum: String, // 微信号
    val wechatQrcode: String, // 二维码地址
    val routePath: String, // 路由链接
    var isExpand: Boolean = false
)
