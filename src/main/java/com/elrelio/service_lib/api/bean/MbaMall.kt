package com.elrelio.service_lib.api.bean

/**
 * 极客商城商品列表
 * 极客商城 商品列表数据
 */
data class MbaMall(
    val size: Int,
    val total: Int,
    val current: Int,
    val list: List<MbaGoods>
)
