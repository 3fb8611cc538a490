/*
 * Describes one coin record: the coin and dsb change amounts, a change flag with its display name,
 * and who created or updated it and when.
 */
package com.elrelio.service_lib.api.bean

data class CoinInfo(
    val beginTime: Long?,
    val changeFlag: Int?,
    val changeFlagName: String?,
    val changeTimeName: String?,
    val coinChange: Int?,
    val dsbChange: Int?,
    val createTime: String?,
    val creater: String?,
    val id: Int?,
    val remark: String?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?
)
