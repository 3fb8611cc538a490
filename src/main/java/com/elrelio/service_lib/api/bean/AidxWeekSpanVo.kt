/*
 * Holds one week span record; only selected is mutable, and it defaults to false.
 */
package com.elrelio.service_lib.api.bean

data class AidxWeekSpanVo(
    val curWeekFlag: Boolean?,
    val weekSpanName: String?,
    val weekStart: String?,
    val weekEnd : String?,
    val id: Int,
    var selected:Boolean =false,
)
