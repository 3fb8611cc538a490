/*
 * Immutable record with one non-null string and two non-null integers.
 */
package com.elrelio.service_lib.api.bean

data class AIReasonType(
    val reasonTitle: String,
    val id: Int,
    val feedbackFlag: Int
)
