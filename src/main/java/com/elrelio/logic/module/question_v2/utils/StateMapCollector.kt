/*
 * Applies transform to each QuestionState as it arrives and emits the result downstream, one
 * output per input, with equal results not merged.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态映射收集器
 */
class StateMapCollector<T>(
    private val collector: FlowCollector<T>,
    private val transform: (QuestionState) -> T
) : FlowCollector<QuestionState> {

    override suspend fun emit(value: QuestionState) {
        collector.emit(transform(value))
    }
}
