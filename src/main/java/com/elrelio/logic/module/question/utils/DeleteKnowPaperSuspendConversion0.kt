/*
 * Each suspend invoke calls the wrapped plain callback directly and returns, never suspending
 * itself.
 */
package com.elrelio.logic.module.question.utils

// Adapts a plain callback so it can be run as a suspend action
class DeleteKnowPaperSuspendConversion0(
    private val receiver: () -> Unit
) : suspend () -> Unit {
    override suspend fun invoke() {
        receiver.invoke()
    }
}
