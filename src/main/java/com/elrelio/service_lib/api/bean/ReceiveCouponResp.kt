/*
 * Result of receiving a coupon: an error flag and message, plus the coupon id.
 */
package com.elrelio.service_lib.api.bean

data class ReceiveCouponResp(
    val errorFlag: Int,
    val errorMessage: String,
    val couponId: Int
)
