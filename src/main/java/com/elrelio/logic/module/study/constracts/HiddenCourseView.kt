/*
 * Callbacks that give the screen a page of hidden courses or a restored course id.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyCourseBean

interface HiddenCourseView : MVPView {

    fun provideHiddenCourse(course: List<StudyCourseBean>, offset: Int, total: Int)

    fun provideMineCourseShowSuccess(courseId: Int)
}
