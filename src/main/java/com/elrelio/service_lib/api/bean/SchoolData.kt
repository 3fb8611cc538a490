/*
 * Holds one page of school search results with its total count and search type.
 */
package com.elrelio.service_lib.api.bean

data class SchoolData(
    val debugMsg: String,
    val schoolList: MutableList<School>,
    val tipMessage: String,
    val total: Int,
    val searchType: Int,
    val searchTypeName: String
)
