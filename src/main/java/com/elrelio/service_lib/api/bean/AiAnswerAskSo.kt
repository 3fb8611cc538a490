/*
 * Request payload tying a message to a history entry by id.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerAskSo(
    val historyId: Int,
    val msgContent: String?,
    val shortcutType: Int?,
    val optionBusinessType: Int? = null,
    val quesBusinessType: Int? = null
)
