/*
 * Looks up the locally stored record for a section by its id.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.Section

internal suspend fun findLocalSectionQuery(section: Section) =
    cMbaDao.querySectionById(section.id)
