/*
 * Groups a list of UserCoupon entries with the integers current, size and total.
 */
package com.elrelio.service_lib.api.bean

data class UserCouponResp(
    val current: Int,
    val list: List<UserCoupon>,
    val size: Int,
    val total: Int
)
