/*
 * Ignores the exception and calls the optional callback; a null callback makes it do nothing.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowledgeExamRecordsErrorHandler(
    private val callback: (() -> Unit)?
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback?.invoke()
    }
}
