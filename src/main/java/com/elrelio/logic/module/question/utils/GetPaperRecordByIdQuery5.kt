/*
 * Runs the same single-id cMbaDao lookup, keyed by paperId, and returns the whole result list.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal fun getPaperRecordByIdQuery5(paperId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordById(paperId)
}
