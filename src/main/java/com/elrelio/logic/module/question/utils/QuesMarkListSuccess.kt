/*
 * Success handler that reduces a question-mark list to a single value for the callback. It passes
 * the first entry, or null when the list is empty.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel

internal class QuesMarkListSuccess(private val callback: (QuesMarkModel?) -> Unit) : (List<QuesMarkModel>) -> Unit {
    override fun invoke(marks: List<QuesMarkModel>) {
        if (marks.isNotEmpty()) {
            callback(marks[0])
        } else {
            callback(null)
        }
    }
}
