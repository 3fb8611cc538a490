/*
 * Suspending lookup of one subject's paper records, filtered by a fixed exam type rather than one
 * the caller supplies.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

// Exam type 13 is the random practice record type
internal suspend fun randomPracticeQuery1(subjectId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordBySubjectIdAndExamType(subjectId, 13)
}
