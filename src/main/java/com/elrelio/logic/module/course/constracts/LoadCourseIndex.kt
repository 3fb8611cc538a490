/*
 * Reads the stored index chapters for the presenter's current courseId from cMbaDao.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.sys.db.cMbaDao

internal fun CourseDownloadPresenter.loadCourseIndex(): List<CourseIndexChapter> {
    return cMbaDao.queryCourseIndexByCourseId(courseId)
}
