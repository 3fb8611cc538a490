/*
 * Adapts a plain callback into a FlowCollector, forwarding each emitted value.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

class SubscribeStateCollector4<T>(private val block: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        block(value)
    }
}
