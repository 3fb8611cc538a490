/*
 * Returns the DAO's paper records for the given subject, always restricted to the one exam type
 * hard-coded below.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

// Exam type 13 is the random practice record type
internal suspend fun randomPracticeQuery2(subjectId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordBySubjectIdAndExamType(subjectId, 13)
}
