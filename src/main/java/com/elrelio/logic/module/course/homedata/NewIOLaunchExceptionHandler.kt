/*
 * Coroutine exception handler that turns uncaught failures from newIOLaunch coroutines into an
 * error log line.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.utils.printErrorLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class NewIOLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the message is logged; the stack trace and the context are dropped.
        printErrorLog("CourseHomeViewModel newIOLaunch ${exception.message}")
    }
}
