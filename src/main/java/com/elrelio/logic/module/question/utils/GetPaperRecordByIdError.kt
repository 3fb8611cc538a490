/*
 * Reports any Exception to the callback as a null model and discards the exception.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal  class GetPaperRecordByIdError(
    private val callback:(model: PaperRecordModel?) -> Unit
): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback(null)
    }
}
