/*
 * Lets a callback typed as T collect UIEffect values. Because the cast is unchecked, a wrong T
 * fails only where the block uses the value.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect

import kotlinx.coroutines.flow.FlowCollector

class UiEffectSubscriber<T>(private val block: (T) -> Unit) : FlowCollector<UIEffect> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: UIEffect) = block(value as T)
}
