/*
 * Holds one advertisement record, with several image variants, a link, a type and an optional
 * expiry. Fields declared var can be reassigned after construction.
 */
package com.elrelio.service_lib.api.bean

data class Ad(
    val id: Int,
    val name: String,
    val img: String,
    val imgIn129: String,
    val imgIn21: String,
    var imgIn55: String,
    val imgIn65: String,

    val relaUrl: String,
    var bottomDesc: String,
    var isMove: Boolean?,//客户端维护广告开始结束动画
    val type: Int,
    val expireTimestamp: Long?,
    val countDownTimeShow: Long?,//到期前多少天开始展示
    var floatImg: String?,
    var imgSide: String?//侧边广告的图片
)
