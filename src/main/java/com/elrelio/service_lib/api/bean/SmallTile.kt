/*
 * Holds one tile's fields as nullable properties with defaults of false, zero or empty text, so
 * any subset of arguments builds an instance, yet readers must still handle null.
 */
package com.elrelio.service_lib.api.bean

data class SmallTile(
    val homeShow: Boolean? = false,
    val id: Int? = 0,
    val img: String? = "",
    val isDel: Int? = 0,
    val limitNum: Int? = 0,
    val name: String? = "",
    val relaType: Int? = 0,
    val relaUrl: String? = "",
    val remark: String? = "",
    val sortFlag: Int? = 0,
    val tileType: Int? = 0,
    val updateTime: String? = "",
    val updater: String? = "",
    val version: Int? = 0
)
