/*
 * Immutable per-subject record; equality and copy come from its val properties.
 */
package com.elrelio.service_lib.api.bean

data class InsistSubject(
    val debugMsg: String,
    val isFinishSubject: Boolean,
    val subjectId: Int,
    val subjectName: String,
    val taskDayId: Int,
    val tipMessage: String
)
