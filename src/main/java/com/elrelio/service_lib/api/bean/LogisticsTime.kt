package com.elrelio.service_lib.api.bean

// [订单物流信息] time entity
data class LogisticsTime(val context: String?, val ftime: String?, val status: String?, val statusCode: String?)
