/*
 * Turns a plain callback into a FlowCollector, calling block for every emitted value.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态收集器
 */
internal class StateBlockCollector<T>(
    private val block: (T) -> Unit
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        block(value)
    }
}
