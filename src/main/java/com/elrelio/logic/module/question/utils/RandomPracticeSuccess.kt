/*
 * Success handler that gives the callback the first random practice record in the result list. It
 * passes null if the query returned nothing.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class RandomPracticeSuccess(private val callback: (PaperRecordModel?) -> Unit) : (List<PaperRecordModel>) -> Unit {
    override fun invoke(records: List<PaperRecordModel>) {
        if (records.isNotEmpty()) {
            callback(records[0])
        } else {
            callback(null)
        }
    }
}
