/*
 * Holds one user coupon entry with its embedded Coupon.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property except check is read-only, and because check sits in the primary constructor,
 * changing it alters the equals and hashCode results.
 */
data class UserCoupon(
    val coupon: Coupon,
    val couponId: Int,
    val createTime: String,
    val creater: String,
    val deductAmount: Int,
    val endTime: String,
    val getway: Int,
    val id: Int,
    val indateName: String,
    val isDel: Int,
    val orderId: String,
    val relateType: Int,
    val relateTypeId: Int,
    val remark: String,
    val skuNum: Int,
    val startTime: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val useStatus: Int,
    val useTime: String,
    val userCouponCode: String,
    val userid: Int,
    val version: Int,
    var check:Boolean
)
