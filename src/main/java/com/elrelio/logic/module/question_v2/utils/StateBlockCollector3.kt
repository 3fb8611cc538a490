/*
 * Hands every emitted value to block in emission order, inside the collecting coroutine.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态收集器
 */
internal class StateBlockCollector3<T>(
    private val block: (T) -> Unit
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        block(value)
    }
}
