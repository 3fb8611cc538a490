/*
 * Adapts a callback taking T into a UIEffect collector by casting each emitted effect before
 * calling block.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Effect 收集器，将值转换为 T 后交给 block
 */
class EffectCollector<T : UIEffect>(
    private val block: (T) -> Unit
) : FlowCollector<UIEffect> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: UIEffect) {
        // The cast is unchecked, so only T values should reach this collector.
        block(value as T)
    }
}
