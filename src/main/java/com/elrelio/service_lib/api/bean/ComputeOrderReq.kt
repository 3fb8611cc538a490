/*
 * Order computation request: coins are used by default, while coupon and order code default to
 * empty strings.
 */
package com.elrelio.service_lib.api.bean

data class ComputeOrderReq(
    val payMode: Int,
    val skuId: String,
    val useCoin: Boolean = true,
    val userCouponId: String = "",
    val pintuanGroupId: Long,
    val pintuanId: Long,
    val orderCode: String = ""
)
