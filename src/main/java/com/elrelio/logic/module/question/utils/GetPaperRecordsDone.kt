/*
 * Forwards the done signal to the wrapped callback, with no arguments.
 */
package com.elrelio.logic.module.question.utils

internal class GetPaperRecordsDone(
    private val callback: () -> Unit
): () -> Unit{
    override fun invoke() {
        callback()
    }
}
