package com.elrelio.service_lib.api.bean

/**
 * AI动作弹窗
 */
data class AIActionDialog(
        val actionType: Int,
        val status: Int,
        val msg: String
)
