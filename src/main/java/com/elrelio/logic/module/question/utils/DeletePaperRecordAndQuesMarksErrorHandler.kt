/*
 * Ignores the exception and calls the callback, posting no event, unlike the Done class.
 */
package com.elrelio.logic.module.question.utils

class DeletePaperRecordAndQuesMarksErrorHandler(
    private val callback: () -> Unit
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback.invoke()
    }
}
