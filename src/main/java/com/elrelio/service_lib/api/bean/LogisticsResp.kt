package com.elrelio.service_lib.api.bean

// [订单物流信息] response entity
data class LogisticsResp(
        val status: String,
        val data: List<LogisticsTime>,
        val state: String)
