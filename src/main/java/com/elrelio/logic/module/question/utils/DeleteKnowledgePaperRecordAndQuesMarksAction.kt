/*
 * Deletes the knowledge paper records for a subject, then the question marks for a paper, both
 * through PaperRecordUtils and in sequence.
 */
package com.elrelio.logic.module.question.utils

class DeleteKnowledgePaperRecordAndQuesMarksAction(
    private val subjectId: Int,
    private val paperId: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        PaperRecordUtils.deleteKnowledgePaperRecord(subjectId)
        // Skipped if the record deletion throws, so marks can outlive their records.
        PaperRecordUtils.deleteQuesMark(paperId)
    }
}
