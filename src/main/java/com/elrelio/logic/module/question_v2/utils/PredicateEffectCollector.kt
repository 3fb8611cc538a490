/*
 * Forwards an effect to the wrapped collector only when the predicate returns true and drops the
 * rest; PredicateEffectFlow creates one for each collection.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * 带谓词的 Effect 收集器
 */
class PredicateEffectCollector(
    private val collector: FlowCollector<UIEffect>,
    private val predicate: (UIEffect) -> Boolean
) : FlowCollector<UIEffect> {

    override suspend fun emit(value: UIEffect) {
        if (value is UIEffect && predicate(value)) {
            collector.emit(value)
        }
    }
}
