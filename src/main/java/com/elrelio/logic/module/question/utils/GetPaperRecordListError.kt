/*
 * Turns any Exception into a null result for the callback, so a failure looks the same as an empty
 * result.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModelForList

internal class GetPaperRecordListError(
    private val callback: (model: PaperRecordModelForList?) -> Unit
): (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        callback(null)
    }
}
