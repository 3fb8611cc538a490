/*
 * Drops nulls and forwards each non-null value to the wrapped collector; NonNullFilterFlow creates
 * one for each collection.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 非空过滤收集器
 */
class NonNullFilterCollector<T : Any>(
    private val collector: FlowCollector<T>
) : FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        value?.let { collector.emit(it) }
    }
}
