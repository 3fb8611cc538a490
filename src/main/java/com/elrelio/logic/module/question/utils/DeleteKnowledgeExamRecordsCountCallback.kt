/*
 * Discards the count it receives and calls the optional callback only if it is not null.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowledgeExamRecordsCountCallback(
    private val callback: (() -> Unit)?
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        callback?.invoke()
    }
}
