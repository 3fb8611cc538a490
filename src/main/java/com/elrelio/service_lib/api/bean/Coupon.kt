/*
 * Holds one coupon record as a value object; every property has a default except couponId, which
 * each caller must pass explicitly, even if only as null.
 */
package com.elrelio.service_lib.api.bean

/**
 * Equality, hashCode and copy cover every constructor property, including the nested coupon and
 * both lists. takeStatus is the only var, so changing it after the object is used as a key in a
 * hash-based set or map changes its hashCode. Properties such as amount, canTake and skuList are
 * nullable, so they may hold null in spite of their defaults.
 */
data class Coupon (
  val amount: Int? = 0,
  val amountName: String? = "",
  val canTake: Boolean? = false,
  val condition: String? = "",
  val couponCode: String = "",
  val couponName: String = "",
  val couponType: Int = 0,
  val couponTypeName: String = "",
  val createTime: String = "",
  val creater: String = "",
  val delayDate: Int = 0,
  val description: String = "",
  val discount: Int = 0,
  val discountName: String = "",
  val endTime: String = "",
  val endTimeName: String = "",
  val id: Int = 0,
  val imageUrl: String = "",
  val indateName: String = "",
  val isDel: Int = 0,
  val lowestAmount: Int = 0,
  val lowestAmountName: String = "",
  val pastImageUrl: String = "",
  val periodType: Int = 0,
  val periodTypeName: String = "",
  val remark: String = "",
  val sendCount: Int = 0,
  val sendStatus: Boolean = false,
  val sendStatusName: String = "",
  val skuIdList: List<Int>? = null,
  val skuList: List<Sku>? = null,
  val coupon: Coupon? = null,
  val spanDate: Int = 0,
  val startTime: String = "",
  val startTimeName: String = "",
  var takeStatus: Boolean = false,
  val updateTime: String = "",
  val updater: String = "",
  val useRange: Int = 0,
  val useRangeName: String = "",
  val version: Int = 0,
  val relaUrl: String = "",
  val couponId: Long?
)
