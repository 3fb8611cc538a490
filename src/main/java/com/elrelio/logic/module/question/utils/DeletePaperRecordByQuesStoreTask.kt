/*
 * Suspending task that deletes a question-store type's paper records, then its question marks, one
 * after the other.
 */
package com.elrelio.logic.module.question.utils

internal class DeletePaperRecordByQuesStoreTask(private val quesStoreType: Int) {
    suspend operator fun invoke() {
        PaperRecordUtils.deletePaperRecord(0, quesStoreType, -9)
        PaperRecordUtils.deleteQuesMarkByQuesStoreType(quesStoreType)
    }
}
