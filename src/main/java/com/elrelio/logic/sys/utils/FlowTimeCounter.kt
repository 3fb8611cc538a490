/*
 * Runs a short counting flow in the given coroutine scope, passing values to optional start, tick
 * and finish callbacks. cancel stops the job and returns the count.
 */
package com.elrelio.logic.sys.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class FlowTimeCounter {

    var counter = 0L

    private var countJob: Job? = null

    fun count(
        scope: CoroutineScope = GlobalScope,
        onTick: ((Long) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinish: ((Long) -> Unit)? = null
    ) {

        // Each run emits the current counter, increments it, then waits one second. Starting from
        // 0, onTick receives 0 and onFinish receives 1. The counter is never reset, so a later run
        // continues from there.
        countJob = flow {
            emit(counter++)
            delay(1000L)
        }
            .flowOn(Dispatchers.Unconfined)
            .onStart { onStart?.invoke() }
            .onCompletion { onFinish?.invoke(counter) }
            .onEach { onTick?.invoke(it) }
            .launchIn(scope)
    }


    fun cancel(): Long {
        countJob?.cancel()
        return counter
    }
}
