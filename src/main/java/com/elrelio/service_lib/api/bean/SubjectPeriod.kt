/*
 * Mutable data holder pairing a subject with its period and a tip message.
 */
package com.elrelio.service_lib.api.bean

data class SubjectPeriod(
    var periodNum: Int,
    var periodNumName: String,
    var subjectId: Int,
    var subjectName: String,
    var tipMessage: String
)
