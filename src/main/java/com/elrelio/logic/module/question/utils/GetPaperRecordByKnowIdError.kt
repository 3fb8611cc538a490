/*
 * Converts any Exception into a null callback result, so an error reads the same as finding no
 * record.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal  class GetPaperRecordByKnowIdError(
    private val callback:(model: PaperRecordModel?) -> Unit
): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback(null)
    }
}
