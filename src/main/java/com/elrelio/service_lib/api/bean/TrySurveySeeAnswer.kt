/*
 * Holds one answer to one question as image, text, type and intention.
 */
package com.elrelio.service_lib.api.bean

data class TrySurveySeeAnswer(
    val answerImg: String,
    val answerIntention: Int,
    val answerText: String,
    val answerType: Int,
    val quesId: Long
)
