/*
 * One school in the school library: id, name, logo, tags, score line and enrolment texts, and the
 * page it opens (empty: the configured school detail url).
 */
package com.elrelio.service_lib.api.bean

data class School(
    val id: Int = 0,
    val name: String? = null,
    val logo: String = "",
    val adjustmentFlag: Boolean = false,
    val earlyInterviewFlag: Boolean = false,
    val scoreCategory: String? = null,
    val enrollment: String? = null,
    val pagePath: String? = null
)
