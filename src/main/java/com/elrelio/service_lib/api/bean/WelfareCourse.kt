/*
 * Course record; every field defaults to zero, empty text or a bare Any, so it can be built
 * without arguments.
 */
package com.elrelio.service_lib.api.bean

/**
 * Nothing here derives salePrice from its name fields or keeps them in step.
 */
data class WelfareCourse(
    val beginTime: Long = 0,
    val createTime: Any = Any(),
    val creater: String = "",
    val id: Int = 0,
    val img: String = "",
    val remark: String = "",
    val salePrice: Int = 0,
    val salePriceName: String = "",
    val salePriceShortName: String = "",
    val subtitle: String = "",
    val title: String = "",
    val updateTime: Any = Any(),
    val updater: String = "",
    val version: Int = 0
)
