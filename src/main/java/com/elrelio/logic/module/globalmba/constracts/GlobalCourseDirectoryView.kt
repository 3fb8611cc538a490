/*
 * Callbacks through which a presenter hands a course directory screen its course detail, consult
 * info with its entrance id, and share requests.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseDetail

interface GlobalCourseDirectoryView : MVPView {
    fun provideCourseDetails(data: CourseDetail)

    fun provideConsultInfo(consult: CourseConsult, entranceId: String)

    fun showShareDialog(detail: CourseDetail)

}
