/*
 * Presents a flow of nullable values as a non-null flow by collecting through
 * NonNullFilterCollector; for example, 1, null, 2 arrive as 1, 2.
 */
package com.elrelio.logic.module.question_v2.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 非空过滤器（可复用）
 */
class NonNullFilterFlow<T : Any>(
    private val flow: Flow<T?>
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(NonNullFilterCollector(collector))
    }
}
