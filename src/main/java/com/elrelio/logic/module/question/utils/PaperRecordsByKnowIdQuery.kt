/*
 * Suspending lookup that returns the paper records the DAO holds for one knowId.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal suspend fun paperRecordsByKnowIdQuery(knowId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordByKnowId(knowId)
}
