@file:JvmName("QuestionBankProcessorKt")

package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBankParams

/**
 * 创建默认的题目数据处理器
 */
fun QuestionBankProcessor.Companion.default(
    intentParams: QuestionBankParams.BuildParams,
    quesStoreType: QuesStoreType,
): QuestionBankProcessor = DefaultQuestionBankProcessor(intentParams, quesStoreType)
