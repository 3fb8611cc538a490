/*
 * Deletes the paper record and then the question marks, passing the same paper, exam and room ids
 * to both PaperRecordUtils calls.
 */
package com.elrelio.logic.module.question.utils

class DeletePaperRecordAndQuesMarksAction(
    private val paperId: Int,
    private val examId: Int,
    private val roomId: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        PaperRecordUtils.deletePaperRecord(paperId, examId, roomId)
        // Reached only if deletePaperRecord returns without throwing.
        PaperRecordUtils.deleteQuesMark(paperId, examId, roomId)
    }
}
