/*
 * Does nothing when invoked; it is a no-op callback returning Unit.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowPaperEmptyCallback : () -> Unit {
    override fun invoke() {
    }
}
