/*
 * Coroutine exception handler that logs only the failure's message, or an empty string when it has
 * none, through printPlayerErrorLog; the caller passes the context key.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.sys.utils.printPlayerErrorLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class MBAPlayerDataHandlerExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        printPlayerErrorLog("MBAPlayerDataHandler exceptionHandler:${exception.message ?: ""}")
    }
}
