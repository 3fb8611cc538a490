/*
 * Suspending query that returns the list-view paper records stored for one paper id.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModelForList
import com.elrelio.logic.sys.db.cMbaDao

internal class PaperRecordQuery(private val paperId: Int) {
    suspend operator fun invoke(): List<PaperRecordModelForList> {
        return cMbaDao.queryPaperRecordForListById(paperId)
    }
}
