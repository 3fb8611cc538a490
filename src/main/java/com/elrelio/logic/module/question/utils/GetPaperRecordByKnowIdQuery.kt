/*
 * Fetches all PaperRecordModel rows that cMbaDao returns for a knowId and returns the list
 * unchanged.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal fun getPaperRecordByKnowIdQuery(knowId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordByKnowId(
        knowId
    )
}
