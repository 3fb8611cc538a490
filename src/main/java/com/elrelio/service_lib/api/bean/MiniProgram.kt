package com.elrelio.service_lib.api.bean

/**
 * 运营位卡片小程序通用跳转类
 * url中包含 orderId
 * */
data class MiniProgram(
    val logo: String,
    val name: String,
    val content: String,
    val url: String,
    val newFlag: Boolean,
    val cardImg: String,
    val cardImgV51410: String,
)
