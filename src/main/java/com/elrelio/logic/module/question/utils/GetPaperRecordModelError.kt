/*
 * Maps any Exception to a null callback result, and the exception itself is never passed on.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal  class GetPaperRecordModelError(
    private val callback:(model: PaperRecordModel?) -> Unit
): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback(null)
    }
}
