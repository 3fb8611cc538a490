/*
 * Passes each emitted value straight to block; if T is nullable, nulls pass through too.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态收集器
 */
internal class StateBlockCollector2<T>(
    private val block: (T) -> Unit
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        block(value)
    }
}
