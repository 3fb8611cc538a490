/*
 * Receives course pages with offset and total, a hidden course's id, or a network failure.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyCourseBean

interface StudyCourseChildView : MVPView {
    fun provideMineCourse(course: List<StudyCourseBean>, offset: Int, total: Int)

    fun provideMineCourseHideSuccess(courseId: Int)

    fun netWorkError()
}
