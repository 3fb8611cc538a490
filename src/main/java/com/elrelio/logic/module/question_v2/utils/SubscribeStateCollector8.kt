/*
 * Adapts a QuestionState callback into a FlowCollector, so each collected state reaches the block
 * in emission order.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

import kotlinx.coroutines.flow.FlowCollector

class SubscribeStateCollector8(private val block: (QuestionState) -> Unit) : FlowCollector<QuestionState> {
    override suspend fun emit(value: QuestionState) {
        block(value)
    }
}
