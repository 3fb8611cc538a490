/*
 * Holds one refund record where every field has a default, so an instance can be built from
 * partial data without nulls.
 */
package com.elrelio.service_lib.api.bean

/**
 * Code fields such as refundStatus and skuId default to -1, while amounts default to 0, so an
 * unset code stays distinct from a zero amount.
 */
data class OrderRefund(

    val actualAmount: Int = 0,

    val applyTime: String = "",

    val approvalOpinion: String = "",

    val businessType: Int = -1,

    val coinDeductAmount: Int = 0,

    val couponName: String = "",

    val orderCode: String = "",

    val orderProgress: Int = -1,

    val payAmount: Int = 0,

    val refundCode: String = "",

    val refundImgs: MutableList<String> = mutableListOf(),

    val refundReason: Int = -1,

    val refundRemark: String = "",

    val refundStatus: Int = -1,

    val refundWay: Int = -1,

    val skuId: Int = -1,

    val skuName: String = "",

    val specification: String = "",

    val userCouponId: Int = -1,
    val payAmountName: String = "",
    val coinDeductAmountName: String = ""
)
