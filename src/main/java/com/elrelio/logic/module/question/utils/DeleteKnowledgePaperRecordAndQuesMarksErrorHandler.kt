/*
 * Ignores the exception and calls the callback; unlike its Done counterpart, it posts no bus
 * event.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowledgePaperRecordAndQuesMarksErrorHandler(
    private val callback: () -> Unit
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback.invoke()
    }
}
