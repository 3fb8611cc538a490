/*
 * Error handler that ignores the exception and runs the supplied no-argument failure action.
 */
package com.elrelio.logic.module.question.utils

internal class SaveKnowledgeFailure(
        private val failure: () -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        failure()
    }

}
