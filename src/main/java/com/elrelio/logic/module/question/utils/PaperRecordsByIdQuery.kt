/*
 * Suspending lookup that returns the paper records the DAO finds for one paper id.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal suspend fun paperRecordsByIdQuery(paperId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordById(paperId)
}
