/*
 * Immutable record for one question entry, combining its ids, type and subject codes with an
 * optional nested QuesDetail and its answers.
 */
package com.elrelio.service_lib.api.bean

data class PrintQues(
    val answerList: List<Answer>,
    val childQuesCnt: Int,
    val id: Int,
    val knowId: Int,
    val knowName: String,
    val ques: QuesDetail?,
    val quesId: Int,
    val quesType: Int,
    val quesUpdateTime: String,
    val style: Int,
    val subject: Int,
    val userCollect: Boolean
)
