/*
 * Loads the locally stored section records for the presenter's current course id through a
 * suspending database query.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.sys.db.cMbaDao

internal class QuerySectionsByCourse(private val presenter: BasisChapterPresenter) {
    suspend operator fun invoke(): List<SectionModel> {
        return cMbaDao.querySectionByCourseId(presenter.courseId)
    }
}
