/*
 * Holds one list row: its view type, payload, first/last flags and optional label.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.common

import com.elrelio.service_lib.api.bean.CourseChildLabel

data class AdapterItem(
    val type: Int,
    var data: Any,
    var isFirst: Boolean = false,
    var isLast: Boolean = false
) {
    var label: CourseChildLabel? = null
}
