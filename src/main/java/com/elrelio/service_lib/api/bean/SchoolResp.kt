/*
 * Holds one page of School entries, in a mutable list, with current, size and total counts.
 */
package com.elrelio.service_lib.api.bean

data class SchoolResp(
    val current: Int,
    val list: MutableList<School>,
    val size: Int,
    val total: Int
)
