/*
 * Holds one page of AcademyInfoBean results with current, size and total paging counts.
 */
package com.elrelio.service_lib.api.bean

data class SchoolPageBean(
    val current: Int,
    val list: List<AcademyInfoBean>,
    val size: Int,
    val total: Int
)
