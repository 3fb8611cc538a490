/*
 * Error handler that drops the exception and reports null records to the callback.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel

internal class KnowledgeExamRecordsErrorHandler(private val callback: (List<PaperRecordModel>?) -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) = callback(null)
}
