/*
 * Nests survey data in three levels: a survey with a history ID holds questions, and each question
 * holds its sign-labelled options.
 */
package com.elrelio.service_lib.api.bean

data class AIBackgroundSurvey(
    val historyId: Int,
    val quesList: List<BSQuestion>
) {
    /**
     * userSign is the only mutable field and starts as null, so a sign can be set after the
     * question is built.
     */
    data class BSQuestion(
        val id: Int,
        val content: String,
        val subContent: String?,
        val optionList: List<BSQOption>,
        val quesType: Int,
        var userSign: String? = null
    ) {
        data class BSQOption(
            val sign: String,
            val optionContent: String
        )
    }
}
