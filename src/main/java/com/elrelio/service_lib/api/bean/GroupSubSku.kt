/*
 * Holds one group sub-entry, linking groupId and subId to a SkuInfo with a quantity num and
 * tipMessage.
 */
package com.elrelio.service_lib.api.bean

data class GroupSubSku(
    val createTime: String,
    val creater: String,
    val groupId: Int,
    val id: Int,
    val isDel: Int,
    val num: Int,
    val remark: String,
    val skuInfo: SkuInfo,
    val subId: Int,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val version: Int
)
