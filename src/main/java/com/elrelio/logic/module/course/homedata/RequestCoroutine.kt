/*
 * Runs a request lambda in an async child of the given scope and keeps only replies with code 200.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class RequestCoroutine(private val call: suspend () -> ComResp<Any>?) {
    // Returns the response only when its code is 200; any failure but cancellation yields null
    suspend fun invoke(scope: CoroutineScope): ComResp<Any>? {
        return try {
            val result = scope.async { RequestResponseCall(call).invoke() }
            val data = result.await()
            data?.let {
                if (it.code == 200) it else null
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            null
        }
    }
}
