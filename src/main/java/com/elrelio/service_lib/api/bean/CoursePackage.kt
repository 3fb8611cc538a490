/*
 * Course package price record; canHuabeiPay is true only when salePrice is at least 10000, so 9999
 * gives false.
 */
package com.elrelio.service_lib.api.bean

data class CoursePackage(val id: Int, val salePrice: Int, val shareUrl: String, val title: String, val salePriceName: String) {
    fun canHuabeiPay() = salePrice >= 10000
}
