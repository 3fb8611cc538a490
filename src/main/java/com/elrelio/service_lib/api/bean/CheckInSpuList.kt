/*
 * Immutable data holder for one listed item; every property is nullable, so readers must handle
 * any missing value.
 */
package com.elrelio.service_lib.api.bean

data class CheckInSpuList(
    val coinDeduct: Boolean?,
    val coinDeductAmount: Int?,
    val coinNum: Int?,
    val coverImage: String?,
    val originalPrice: Int?,
    val formatPrice: String?,
    val salePrice: Int?,
    val showSalePrice: String?,
    val spuId: Long?,
    val spuName: String?
)
