/*
 * Maps a QuestionState flow to a flow of T lazily: each collect reads the source through a new
 * StateMapCollector, so transform runs once per state per collector.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 映射转换器（可复用）
 */
class StateMapFlow<T>(
    private val flow: Flow<QuestionState>,
    private val transform: (QuestionState) -> T
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(StateMapCollector(collector, transform))
    }
}
