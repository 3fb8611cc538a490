/*
 * Takes nullable values but calls block only for non-null ones, so null emissions are skipped.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 非空值收集器
 */
internal class NonNullStateCollector<T : Any>(
    private val block: (T) -> Unit
) : FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        value?.let { block(it) }
    }
}
