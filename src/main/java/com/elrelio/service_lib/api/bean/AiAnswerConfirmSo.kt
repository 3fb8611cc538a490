/*
 * Confirms scores for a history id; every score defaults to null.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerConfirmSo(
    val historyId: Int,
    val englishScore: Int? = null,
    val synthesisScore: Int? = null,
    val totalScore: Int? = null

)
