/*
 * Holds a history id plus an optional image URL and optional input text.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerQuesSearchSo(
    val historyId: Int,
    val imgUrl: String?,
    val inputContent: String?
)
