/*
 * Holds one tile entry; each nullable field defaults to false, zero or an empty string, so
 * BigTile() needs no arguments.
 */
package com.elrelio.service_lib.api.bean

data class BigTile(
    val homeShow: Boolean? = false,
    val id: Int? = 0,
    val img: String? = "",
    val isDel: Int? = 0,
    val limitNum: Int? = 0,
    val name: String? = "",
    val relaType: Int? = 0,
    val relaUrl: String? = "",
    val sortFlag: Int? = 0,
    val tileType: Int? = 0,
    val updateTime: String? = "",
    val updater: String? = "",
    val version: Int? = 0
)
