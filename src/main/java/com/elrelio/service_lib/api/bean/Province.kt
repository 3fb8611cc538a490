/*
 * Holds one province record; timestamps and version are untyped Any, and only schoolCnt may be
 * absent.
 */
package com.elrelio.service_lib.api.bean

data class Province(
    val createTime: Any,
    val creater: String,
    val id: Int,
    val provShort: String,
    val province: String,
    val provinceid: Int,
    val remark: String,
    val updateTime: Any,
    val updater: String,
    val version: Any,
    val schoolCnt: Int?
)
