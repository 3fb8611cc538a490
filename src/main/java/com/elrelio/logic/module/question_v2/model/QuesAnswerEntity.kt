/*
 * Records a user's answer to one question. The mutable fields default to an unanswered state, and
 * the score strings and error-reason fields have no defaults, so every caller must pass them.
 */
package com.elrelio.logic.module.question_v2.model

import com.elrelio.service_lib.api.bean.ErrorReason

data class QuesAnswerEntity(
    val quesId: Int,
    var userSign: String = "",
    var excludeSigns: MutableList<String>? = null,
    var doubt: Boolean = false,
    var timeLong: Int = 0,
    var unfoldAnswer: Boolean = false, // 是否已经展开答案
    var subjectivePgStatus: Int = 0,
    var userScore: String?,
    var score: String?,
    var scoreAvg: String?,
    var scoreMax: String?,
    var result: String?,
    // 错误原因
    val errorReasonList: List<ErrorReason>?,
    val isSaveErrorReason: Boolean
)
