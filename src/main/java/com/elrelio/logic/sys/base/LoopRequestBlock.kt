/*
 * Polls a suspend request after an initial delay, pausing a fixed interval between rounds, until
 * shouldContinue says stop or the scope is cancelled.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.ComResp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 循环调用 协程体
 */
class LoopRequestBlock(
    private val initialDelayMillis: Long,
    private val success: ((ComResp<*>) -> Unit)?,
    private val shouldContinue: (ComResp<*>) -> Boolean,
    private val loopSuccess: ((ComResp<*>) -> Unit)?,
    private val intervalMillis: Long,
    private val error: ((HttpError) -> Unit)?,
    private val finish: (() -> Unit)?,
    private val presenter: BaseRCPresenter<*>,
    private val loading: Boolean,
    private val call: suspend () -> ComResp<*>
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            var firstRequest = true
            delay(initialDelayMillis)
            while (scope.isActive) {
                val resp = withContext(Dispatchers.IO) {
                    // Only the first request may show the loading dialog, so later polls run
                    // silently.
                    presenter.requestAsync(loading && firstRequest, call)
                }
                firstRequest = false
                this.success?.invoke(resp)
                // A false result ends the loop and hands the final response to loopSuccess, after
                // success has already received it.
                val isContinue = shouldContinue.invoke(resp)
                if (!isContinue) {
                    loopSuccess?.invoke(resp)
                    break
                }
                delay(intervalMillis)
            }
        } catch (e: HttpError) {
            error?.invoke(e)
        } finally {
            finish?.invoke()
        }
    }

}
