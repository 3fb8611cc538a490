/*
 * A tab with a display label and a numeric type.
 */
package com.elrelio.service_lib.api.bean

data class StudyToolTab(
        val label: String,
        val type: Int
)
