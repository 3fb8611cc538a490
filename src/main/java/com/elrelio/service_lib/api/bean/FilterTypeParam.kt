/*
 * Groups FilterCodeParam options under one filter type and its display name.
 */
package com.elrelio.service_lib.api.bean

data class FilterTypeParam(
    val showName: String,
    val type: String,
    val list: List<FilterCodeParam>,
)
