package com.elrelio.service_lib.api.bean

/**
 * 直播流协议地址 URL
 */
data class LivePlayUrl(
        val rtmp: String?,
        val flv: String?,
        val hls: String?,
        )
