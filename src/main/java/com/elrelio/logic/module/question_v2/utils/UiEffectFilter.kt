/*
 * Sits in front of another collector of the same type and drops non-UIEffect values without error.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect

import kotlinx.coroutines.flow.FlowCollector

// Passes on only values that are UI effects
class UiEffectFilter<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        if (value is UIEffect) {
            // The same object is forwarded, and the cast only satisfies the compiler.
            collector.emit(value as T)
        }
    }
}
