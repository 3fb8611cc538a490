/*
 * Holds one dict entry's label, value, sort order and audit fields, all required; updateTime is
 * typed Any, so its runtime type goes unchecked.
 */
package com.elrelio.service_lib.api.bean

data class SortType(
    val createTime: String,
    val creater: String,
    val cssClass: String,
    val dictLabel: String,
    val dictSort: Int,
    val dictType: String,
    val dictValue: String,
    val id: Int,
    val isDefault: String,
    val listClass: String,
    val remark: String,
    val updateTime: Any,
    val updater: String,
    val version: Int
)
