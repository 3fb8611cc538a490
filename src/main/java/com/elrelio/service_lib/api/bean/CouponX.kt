/*
 * Holds one coupon record as an immutable value with no behavior of its own, so callers read its
 * fields directly.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable and has no default, so a caller must pass each one, possibly as null,
 * and readers must handle null for all of them. As a data class, its equality, hashCode, toString
 * and copy cover all the listed properties. Time values are mixed: beginTime is a Long, while the
 * other time fields are Strings.
 */
data class CouponX(
    val amount: Int?,
    val amountName: String?,
    val beginTime: Long?,
    val canTake: Boolean?,
    val condition: String?,
    val couponCode: String?,
    val couponName: String?,
    val couponType: Int?,
    val couponTypeName: String?,
    val courseShow: Boolean?,
    val createTime: String?,
    val creater: String?,
    val delayDate: Int?,
    val description: String?,
    val discount: Int?,
    val discountName: String?,
    val endTime: String?,
    val endTimeName: String?,
    val id: Int?,
    val imageUrl: String?,
    val indateName: String?,
    val limitCount: Int?,
    val limitSend: Boolean?,
    val lowestAmount: Int?,
    val lowestAmountName: String?,
    val pastImageUrl: String?,
    val periodType: Int?,
    val periodTypeName: String?,
    val relaUrl: String?,
    val remark: String?,
    val sendCount: Int?,
    val sendStatus: Boolean?,
    val sendStatusName: String?,
    val skuIdList: List<Any>?,
    val skuList: List<Any>?,
    val skuTypeList: List<Any>?,
    val spanDate: Int?,
    val startTime: String?,
    val startTimeName: String?,
    val statusChangeTime: Any?,
    val takeStatus: Boolean?,
    val updateTime: String?,
    val updater: String?,
    val useRange: Int?,
    val useRangeName: String?,
    val version: Int?
)
