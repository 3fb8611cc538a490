/*
 * Error handler for a question-mark lookup that drops the exception and reports no mark by passing
 * null.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel

internal class QuesMarkFailure(private val callback: (QuesMarkModel?) -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        callback(null)
    }
}
