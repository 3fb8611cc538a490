package com.elrelio.service_lib.api.bean

// 后台统计数据
data class Statis(
    val coin: Int = 0,
    val dsb: Int = 0,
    val dsbUsed: Int = 0,
    val coinUsed: Int = 0,
    val consumeMoney: Int = 0,
    var coupon: Int = 0,
    val couponUsed: Int = 0,
    val createTime: String = "",
    val creater: String = "",
    val id: Int = 0,
    val isDel: Int = 0,
    val point: Int = 0,
    val pointUsed: Int = 0,
    val remark: String = "",
    val updateTime: String = "",
    val updater: String = "",
    val userid: Int = 0,
    val version: Int = 0
)
