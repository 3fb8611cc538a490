/*
 * Works the same as DeleteKnowPaperSuspendConversion0: each suspend invoke calls the wrapped
 * callback synchronously.
 */
package com.elrelio.logic.module.question.utils

// Adapts a plain callback so it can be run as a suspend action
class DeleteKnowPaperSuspendConversion1(
    private val receiver: () -> Unit
) : suspend () -> Unit {
    override suspend fun invoke() {
        receiver.invoke()
    }
}
