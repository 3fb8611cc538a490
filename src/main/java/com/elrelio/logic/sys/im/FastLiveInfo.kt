/*
 * Holds a live stream's media type, head-push flag and three playback addresses.
 */
package com.elrelio.logic.sys.im

data class FastLiveInfo(
    val liveType: Int,//直播类型
    val headFlag: Boolean,//是否头部推流了
    val playUrlHead: String,//直播地址
    val playUrlScreen: String,//录屏直播地址
    val playUrlTiw: String,//TIWLive直播地址
)
