/*
 * Immutable record of one SKU's names, image, ids, type and sale prices; every field is required.
 */
package com.elrelio.service_lib.api.bean

data class CourseSku(
    val h5SalePrice: String,
    val h5SalePriceName: String,
    val id: Int,
    val image440: String,
    val skuName: String,
    val type: Int,
    val typeRelateId: Int,
    val salePrice: Int,
    val salePriceShow: String,
    val skuNameShort: String
)
