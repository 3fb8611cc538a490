/*
 * Runs the supplied end callback when invoked, without using the given scope.
 */
package com.elrelio.logic.module.course.homedata

import kotlinx.coroutines.CoroutineScope

/**
 * 调用结束，执行end回调
 */
internal class FetchAllBySyncEnd(private val end: () -> Unit) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        this.end()
    }
}
