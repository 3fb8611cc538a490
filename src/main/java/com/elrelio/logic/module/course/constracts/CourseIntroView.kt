/*
 * Screen contract that receives the CourseDetail loaded by CourseIntroPresenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail

interface CourseIntroView : MVPView {
    fun provideClassDetail(data: CourseDetail)
}
