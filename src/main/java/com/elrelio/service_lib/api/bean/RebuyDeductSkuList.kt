/*
 * Describes a deduction amount tied to a SKU, plus audit fields; every field may be null, and
 * createTime and updateTime are typed Any?.
 */
package com.elrelio.service_lib.api.bean

data class RebuyDeductSkuList(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val deductAmount: Int?,
    val deductAmountName: String?,
    val id: Int?,
    val remark: String?,
    val skuId: Int?,
    val skuName: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
)
