/*
 * Wraps a list of integer ids as one value object.
 */
package com.elrelio.service_lib.api.bean

data class TakeCourseBean(
    val ids: List<Int>
)
