/*
 * Writes one CourseCourseIndexChapter through cMbaDao; it is declared suspend, so it can only be
 * called from a coroutine.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.database_lib.CourseCourseIndexChapter
import com.elrelio.logic.sys.db.cMbaDao

internal suspend fun insertCourseChapter(courseCourseIndexChapter: CourseCourseIndexChapter) {
    cMbaDao.insert(courseCourseIndexChapter)
}
