/*
 * Receives the course's file list for display.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseFile

interface CourseFileView : MVPView {

    fun provideCourseFiles(courseFiles: ArrayList<CourseFile>)

}
