/*
 * Immutable, all non-null value grouping Plate entries under one named map; in this package, Map
 * names this class, not kotlin.collections.Map.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class Map(
    val isGxt: Boolean,
    val mapName: String,
    val plateList: List<Plate>,
    val uuid: String,
    val year: String
)
