/*
 * Holds a suspend block and runs it with the given scope as its receiver.
 */
package com.elrelio.logic.module.course.homedata

import kotlinx.coroutines.CoroutineScope

internal class NewIOLaunchBlock(
    private val block: suspend CoroutineScope.() -> Unit
) {
    suspend fun invoke(scope: CoroutineScope) {
        block(scope)
    }
}
