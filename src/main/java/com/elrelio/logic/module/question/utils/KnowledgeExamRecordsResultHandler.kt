/*
 * Passes non-empty record lists to the callback and turns an empty list into null, the same value
 * the error handler reports.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class KnowledgeExamRecordsResultHandler(private val callback: (List<PaperRecordModel>?) -> Unit) : (List<PaperRecordModel>) -> Unit {
    override fun invoke(records: List<PaperRecordModel>) {
        if (records.isNotEmpty()) {
            callback(records)
        } else callback(null)
    }
}
