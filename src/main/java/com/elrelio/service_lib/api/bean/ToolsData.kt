/*
 * Bundles tool search results with their total, search type and tip text.
 */
package com.elrelio.service_lib.api.bean

data class ToolsData(
    val tipMessage: String,
    val toolsList: List<SearchTools>,
    val total: Int,
    val searchType: Int,
    val searchTypeName: String
)
