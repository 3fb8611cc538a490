/*
 * Feedback on one message within a history; only likeStatus is mutable.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerFeedbackVo(
    val feedbackContent: String? = null,
    val feedbackReasonList: List<Int>? = null,
    var likeStatus: Int? = null,
    val historyId: Int,
    val msgId: Int
)
