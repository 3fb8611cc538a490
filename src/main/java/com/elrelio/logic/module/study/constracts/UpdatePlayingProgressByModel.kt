/*
 * Copies the given section's values onto its stored database row, found by id, and saves that row.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.service_lib.api.bean.Section

suspend fun updatePlayingProgressByModel(section: Section) {
    sqlExecute {
        cMbaDao.querySectionById(section.id)
    }?.firstOrNull()?.let { sectionModel ->
        sectionModel.updateRecord(section)
        // Runs only when the query found a row, so a missing or null result leaves the database
        // untouched.
        sqlExecute {
            cMbaDao.updateSection(sectionModel)
        }
    }
}
