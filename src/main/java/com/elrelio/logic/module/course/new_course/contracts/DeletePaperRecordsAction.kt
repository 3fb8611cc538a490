/*
 * Deletes a paper's records and question marks by numeric id and passes the callback to that call.
 * A paperId that is not an integer throws.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.question.utils.PaperRecordUtils

internal class DeletePaperRecordsAction(
    private val paperId: String,
    private val block: () -> Unit
) : () -> Unit {
    override fun invoke() {
        PaperRecordUtils.deletePaperRecordAndQuesMarks(paperId.toInt()) {
            block()
        }
    }
}
