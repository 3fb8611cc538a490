package com.elrelio.service_lib.api.bean

//拼团信息
data class PinTuan(
    val id: Int,
    val pintuanEndTime: Long,
    val pintuanId: Int,
    val pintuanPrice: Int,
    val pintuanStatus: Int,
    val pintuanUserId: Int,
    val relaUrl: String,
    val shareUrl: String,
    //商品名
    val skuName: String,
    //商品图
    val skuImage: String,
    val skuNameInfo: String
)
