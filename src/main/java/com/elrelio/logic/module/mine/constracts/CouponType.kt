/*
 * Maps each coupon kind to the integer code in type.
 */
package com.elrelio.logic.module.mine.constracts

enum class CouponType(val type: Int) {
    /** 现金券 */
    Cash(1),

    /** 折扣券 */
    Discount(2)
}
