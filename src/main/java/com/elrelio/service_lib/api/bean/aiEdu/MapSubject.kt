/*
 * Immutable value holding the Map entries for one subject; mapList uses this package's Map class,
 * not kotlin.collections.Map.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class MapSubject(
    val mapList: List<Map>,
    val subejctName: String,
    val subject: Long,
    val uuid: String,
    val year: String
)
