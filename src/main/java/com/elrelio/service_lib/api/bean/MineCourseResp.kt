/*
 * Holds one page of courses, whose list may be null.
 */
package com.elrelio.service_lib.api.bean

data class MineCourseResp(
    val current: Int,
    val list: List<MineCourse>?,
    val size: Int,
    val total: Int
) {
    /**
     * Pages count from 1, so current equal to 1 marks the first page.
     */
    fun isFirstPage(): Boolean = current == 1
}
