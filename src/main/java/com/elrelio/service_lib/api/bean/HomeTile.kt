/*
 * Holds the home tile lists and the show flag; every field is nullable and defaults to empty or
 * false.
 */
package com.elrelio.service_lib.api.bean

data class HomeTile(
    val bigTileList: List<BigTile>? = emptyList(),
    val showHomeTile: Boolean? = false,
    val smallTileList: List<SmallTile>? = emptyList()
)
