/*
 * Finds the stored AI-question record for the owner's current context and resumes the waiting
 * coroutine with it, or with null.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QuesPaperFinder(
    private val owner: QuesBankProxyViewModel,
    private val sup: Continuation<PaperRecordModel?>,
) {

    suspend fun run() {
        // Knowledge-point records take precedence over the paper's own records.
        val allPapers = when {
            owner.params.knowSpecialId.isNotEmpty() -> {
                PaperRecordUtils.getPaperRecordsByKnowId(owner.params.knowSpecialId.toInt())
            }
            owner.params.paperId.isNotEmpty() -> {
                PaperRecordUtils.getPaperRecordsById(owner.params.paperId.toInt())
            }
            else -> {
                // Return straight after resuming, so that the continuation is not resumed a second
                // time below.
                sup.resume(null)
                return
            }
        }
        val targetType = QuesStoreType.STORE_TYPE_AI_ST_QUES.type
        // Resolves to null when the lookup gave no list or when no record has the AI-question exam
        // type.
        val targetPaper = allPapers?.firstOrNull { it.examType == targetType }
        sup.resume(targetPaper)
    }
}
