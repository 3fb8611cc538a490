/*
 * Holds the reply to a payment request, with an alipay string beside a nested WeixinPay object;
 * payAmount defaults to zero.
 */
package com.elrelio.service_lib.api.bean

data class PayResp(
    val alipay: String,
    val createTime: String,
    val creater: String,
    val id: Int,
    val isDel: Int,
    val remark: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val version: Int,
    val weixinPay: WeixinPay,
    val payAmount: Int = 0
)
