/*
 * Returns every PaperRecordModel that cMbaDao finds for the given id, with no filtering.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao

internal fun getPaperRecordByIdQuery(id: Int): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordById(
        id
    )
}
