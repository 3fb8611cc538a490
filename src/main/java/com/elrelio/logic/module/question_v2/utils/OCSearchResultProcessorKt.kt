/*
 * Factory extension on the processor's companion that wraps the searched QuesDetail list in
 * DefaultOCRSearchResultProcessor.
 */
@file:JvmName("OCSearchResultProcessorKt")

package com.elrelio.logic.module.question_v2.utils

import com.elrelio.service_lib.api.bean.QuesDetail

fun OCRSearchResultProcessor.Companion.default(searchQues: List<QuesDetail>) : OCRSearchResultProcessor {
    return DefaultOCRSearchResultProcessor(searchQues)
}
