/*
 * Turns a no-argument failure callback into an exception handler that ignores the exception.
 */
package com.elrelio.logic.module.question.utils

internal class SavePaperRecordByQuesStoreTypeFailure(
    private val failure:()->Unit
): (Exception) -> Unit {
    override fun invoke(it: Exception) {
        failure.invoke()
    }
}
