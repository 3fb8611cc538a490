/*
 * Groups welfare coupons, courses and a NewerPredPlus; every field defaults to empty or false.
 */
package com.elrelio.service_lib.api.bean

data class NewbieWelfareDetail(
        val couponList : List<WelfareCoupon> = listOf(),
        val courseList : List<WelfareCourse> = listOf(),
        val newerPredPlus : NewerPredPlus = NewerPredPlus(),
        val received : Boolean = false

)
