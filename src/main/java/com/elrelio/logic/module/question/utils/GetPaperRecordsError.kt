/*
 * Signals completion to the callback even on failure, and drops the Exception.
 */
package com.elrelio.logic.module.question.utils

internal class GetPaperRecordsError(
    private val callback: () -> Unit
): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback()
    }
}
