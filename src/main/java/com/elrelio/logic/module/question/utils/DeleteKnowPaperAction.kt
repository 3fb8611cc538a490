/*
 * When run in a coroutine, deletes the paper records by knowId and then the question marks by
 * quesId, in that order.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao

class DeleteKnowPaperAction(
    private val knowId: Int,
    private val quesId: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        // If this call throws, the next line never runs and the question marks stay.
        cMbaDao.deletePaperRecordByKnowId(knowId)
        cMbaDao.deleteQuesMarkByQuesId(quesId)
    }
}
