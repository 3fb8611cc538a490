/*
 * Provides QuestionProcessor.default_, a factory that passes its four arguments in order to
 * DefaultQuestionProcessor. JvmName fixes the Java class name.
 */
@file:JvmName("QuestionProcessorKt")

package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.service_lib.api.bean.QuesDetail

fun QuestionProcessor.Companion.default(
    quesDetail: QuesDetail,
    questionModel: QuestionModel,
    quesStoreType: QuesStoreType,
    quesBankPaperName: String
): QuestionProcessor = DefaultQuestionProcessor(
    quesDetail,
    questionModel,
    quesStoreType,
    quesBankPaperName
)
