/*
 * Deletes a subject's random-practice paper record, then the question marks of the given paper, in
 * that order.
 */
package com.elrelio.logic.module.question.utils

internal class DeleteRandomPracticeRecordTask(private val subjectId: Int, private val paperId: Int) {
    suspend operator fun invoke() {
        PaperRecordUtils.deleteRandomPracticePaperRecord(subjectId)
        PaperRecordUtils.deleteQuesMark(paperId)
    }
}
