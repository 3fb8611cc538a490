/*
 * Error handler for a random practice lookup: the exception is dropped and the callback receives
 * null.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class RandomPracticeFailure(private val callback: (PaperRecordModel?) -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        callback(null)
    }
}
