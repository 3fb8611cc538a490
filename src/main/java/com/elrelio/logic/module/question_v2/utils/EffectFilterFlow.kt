/*
 * Exposes only the UIEffect items of an untyped flow: collecting it collects the source and
 * forwards matching values to the collector.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow类型过滤器（可复用）
 */
class EffectFilterFlow(
    private val flow: Flow<Any>
) : Flow<UIEffect> {

    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        // Items of any other type are dropped without error.
        flow.collect { effect ->
            if (effect is UIEffect) {
                collector.emit(effect)
            }
        }
    }
}
