/*
 * Suspending query that loads a subject's exam records of type 101 from the DAO.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal class KnowledgeExamRecordsQuery(private val subject: Int) {
    suspend operator fun invoke(): List<PaperRecordModel> {
        return cMbaDao.queryExamRecordByType(subject, 101)
    }
}
