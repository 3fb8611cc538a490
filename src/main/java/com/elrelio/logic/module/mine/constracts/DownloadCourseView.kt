/*
 * Callbacks for a downloaded-course screen: course list, occupied size, an expired course, refresh
 * and delete success.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.database_lib.CourseModel

interface DownloadCourseView : MVPView {
    fun refresh()

    // 提供数据
    fun provideCourse(list: List<CourseModel>)

    // 提供已经被占用的空间
    fun provideOccupiedSize(size: Long)

    fun provideExpiredCourse(expiredCourse: CourseModel)

    fun deleteSuccess()
}
