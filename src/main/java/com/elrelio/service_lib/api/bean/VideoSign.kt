package com.elrelio.service_lib.api.bean

/**
 *  描述:获取视频sign请求的返回结果
 */
data class VideoSign(
    val exper: Int,
    val fileId: String,
    val fileName: String,
    val id: Int,
    val rlimit: String,
    val sign: String,
    val timeout: String,
    val us: String,
    val psign: String?, // 读取有水印的url
    val psignExpire: String?,
)
