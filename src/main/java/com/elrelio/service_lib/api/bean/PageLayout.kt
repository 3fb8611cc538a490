package com.elrelio.service_lib.api.bean

// 页面布局
data class PageLayout(
    val isAdvertisement: Boolean,
    val isSeckill: Boolean
)
