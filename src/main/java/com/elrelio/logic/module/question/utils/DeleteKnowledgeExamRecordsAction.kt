/*
 * Deletes exam records for one subject with the fixed code 101 and returns the DAO's Int result.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao

class DeleteKnowledgeExamRecordsAction(
    private val subject: Int
) : suspend () -> Int {
    override suspend fun invoke(): Int =
        cMbaDao.delExamRecordBySubject(subject, 101)
}
