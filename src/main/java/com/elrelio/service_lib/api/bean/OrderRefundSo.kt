/*
 * Carries the refund request fields; only refundImgs is nullable and reassignable after
 * construction.
 */
package com.elrelio.service_lib.api.bean

data class OrderRefundSo(


    val orderCode: String,

    var refundImgs: List<String>?,

    val refundReason: Int,

    val refundRemark: String,

    val refundWay: Int,

    val skuId: Int,

    val skuName: String
)
