/*
 * Runs the same knowId lookup through cMbaDao in one expression and returns its full list.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal fun getPaperRecordByKnowIdQuery5(knowId: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordByKnowId(knowId)
}
