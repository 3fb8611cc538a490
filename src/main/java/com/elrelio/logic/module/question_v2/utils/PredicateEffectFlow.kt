/*
 * Filters an effect flow lazily: each collect runs the source through a new
 * PredicateEffectCollector, so the predicate is checked once per item per collector.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 谓词过滤器（可复用）
 */
class PredicateEffectFlow(
    private val flow: Flow<UIEffect>,
    private val predicate: (UIEffect) -> Boolean
) : Flow<UIEffect> {

    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        flow.collect(PredicateEffectCollector(collector, predicate))
    }
}
