/*
 * Describes one filter option: its code, type, and display names for itself and its parent.
 */
package com.elrelio.service_lib.api.bean

data class FilterCodeParam(
    val code: String,
    val parentShowName: String,
    val type: String,
    val showName: String
)
