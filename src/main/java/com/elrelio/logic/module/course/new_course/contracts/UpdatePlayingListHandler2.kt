/*
 * Takes the stored rows found for a section, passes the first row with the held section to
 * updateRecord, then hands CMbaRepos.update a block that saves that row.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.service_lib.api.bean.Section

internal class UpdatePlayingListHandler2(
    private val section: Section,
) : (List<SectionModel>) -> Unit {
    override fun invoke(list: List<SectionModel>) {
        // An empty list means no stored row exists, so nothing is changed or saved.
        list.firstOrNull()?.let {
            it.updateRecord(section)
            CMbaRepos.update({
                cMbaDao.updateSection(it)
            })
        }
    }
}
