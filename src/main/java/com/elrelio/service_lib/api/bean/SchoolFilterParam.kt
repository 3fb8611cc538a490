/*
 * Bundles a nullable keyword, a major type and a list of typed filters for a school search.
 */
package com.elrelio.service_lib.api.bean

data class SchoolFilterParam(
    val keyword: String?,
    val majorType: String?,
    val typeList: List<FilterTypeParam>
)
