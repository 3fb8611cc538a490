/*
 * Describes one course package on sale with its ids, image, texts and role; every field is
 * non-null.
 */
package com.elrelio.service_lib.api.bean

data class SellingCoursePackageBean(
    val debugMsg: String,
    val id: Int,
    val img: String,
    val role: String,
    val skuId: Int,
    val subtitle: String,
    val tipMessage: String,
    val title: String
)
