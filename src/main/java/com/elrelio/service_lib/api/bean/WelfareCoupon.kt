/*
 * Coupon record; every field has a default, so it can be built with no arguments, and createTime
 * and updateTime start as a bare Any instance.
 */
package com.elrelio.service_lib.api.bean

data class WelfareCoupon(
    val amount: Int = 0,
    val amountName: String = "",
    val beginTime: Long = 0,
    val createTime: Any = Any(),
    val creater: String = "",
    val desc: String = "",
    val id: Int = 0,
    val name: String = "",
    val remark: String = "",
    val updateTime: Any = Any(),
    val updater: String = "",
    val version: Int = 0
)
