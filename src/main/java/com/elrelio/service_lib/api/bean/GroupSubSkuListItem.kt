/*
 * Immutable record for one entry of a group: its ids, count, remark and audit fields.
 */
package com.elrelio.service_lib.api.bean

/**
 * skuInfo is typed Any, so callers must check its runtime type before using it.
 */
data class GroupSubSkuListItem(
    val createTime: String,
    val creater: String,
    val groupId: Int,
    val id: Int,
    val isDel: Int,
    val num: Int,
    val remark: String,
    val skuInfo: Any,
    val subId: Int,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val version: Int
)
