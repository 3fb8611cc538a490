/*
 * Adapts a plain callback into a FlowCollector that calls it once per emitted value.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

internal class EffectCollector<T>(private val block: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) = block(value)
}
