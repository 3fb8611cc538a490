/*
 * Ignores the exception and calls the required callback, posting no event.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowledgePaperRecordErrorHandler(
    private val callback: () -> Unit
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback.invoke()
    }
}
