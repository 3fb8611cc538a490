/*
 * Looks up the stored records for the owner's paper and resumes the waiting coroutine with the
 * first record whose exam type is the AI test-exam type.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class AiTestPaperFinder(
    private val owner: QuesBankProxyViewModel,
    private val sup: Continuation<PaperRecordModel?>,
) {

    suspend fun run() {
        // paperId must parse as an integer here, since toInt has no fallback for empty or
        // non-numeric text.
        val allPapers = PaperRecordUtils.getPaperRecordsById(owner.params.paperId.toInt())
        val targetType = QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM.type
        // A null list and a list with no match both resolve to null, and the first match wins when
        // there are several.
        val targetPaper = allPapers?.firstOrNull { it.examType == targetType }
        sup.resume(targetPaper)
    }
}
