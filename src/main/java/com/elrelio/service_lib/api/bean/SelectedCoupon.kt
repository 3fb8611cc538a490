/*
 * Carries one selected coupon's full record; every field is nullable, so readers must handle
 * absent values.
 */
package com.elrelio.service_lib.api.bean

data class SelectedCoupon(
    val beginTime: Long?,
    val coupon: CouponX?,
    val couponCode: String?,
    val couponId: Int?,
    val couponName: String?,
    val createTime: Any?,
    val creater: String?,
    val deductAmount: Int?,
    val deductAmountName: String?,
    val endTime: String?,
    val getWayName: String?,
    val getway: Int?,
    val id: Int?,
    val indateName: String?,
    val orderCode: String?,
    val orderId: Int?,
    val remark: String?,
    val startTime: String?,
    val takeStatus: Boolean?,
    val updateTime: Any?,
    val updater: String?,
    val useStatus: Int?,
    val useStatusName: String?,
    val useTime: Any?,
    val useTimeName: String?,
    val userCouponCode: String?,
    val userid: Int?,
    val version: Int?,
)
