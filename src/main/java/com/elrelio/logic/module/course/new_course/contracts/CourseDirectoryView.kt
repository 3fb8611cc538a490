/*
 * Callbacks a course directory screen implements so its presenter can hand over course details,
 * consult info with an entrance id, subscribe results, share requests and download models.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseDetail

interface CourseDirectoryView:MVPView {
    fun provideCourseDetails(data: CourseDetail)
    fun provideConsultInfo(consult: CourseConsult,entranceId:String)
    fun needSubscribeService(url: String)
    fun updateSubscribe(subscribeResult: Boolean)
    fun showShareDialog(detail: CourseDetail)
    fun onDownload(courseModel: CourseModel)
}
