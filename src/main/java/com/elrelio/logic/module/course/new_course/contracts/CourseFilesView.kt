/*
 * Receives the handout list the file presenter loaded for one type.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseFile

interface CourseFilesView:MVPView {
    fun provideHandouts(files: List<CourseFile>)
}
