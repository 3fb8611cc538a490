/*
 * An immutable record whose fields are all nullable, so absent values stay null. createTime and
 * updateTime are untyped and may hold any value.
 */
package com.elrelio.service_lib.api.bean

data class UpWay(
    val beginTime: String?,
    val createTime: Any?,
    val creater: String?,
    val examCnt: String?,
    val examLabelList: List<String>?,//考点
    val examUrl: String?,
    val id: String?,
    val knowSpecialId: String?,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: String?,
    val knowSpecialName: String?
)
