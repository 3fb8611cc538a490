/*
 * Looks up stored section rows by the held section's id and returns them; it suspends, so it must
 * be called from a coroutine.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.Section

internal class UpdatePlayingSectionQuery2(
    private val section: Section,
) {
    suspend operator fun invoke(): List<SectionModel> = cMbaDao.querySectionById(section.id)
}
