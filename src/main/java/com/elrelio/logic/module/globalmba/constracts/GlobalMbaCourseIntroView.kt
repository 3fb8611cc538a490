/*
 * Callback through which a presenter supplies the course intro screen its course detail.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail

interface GlobalMbaCourseIntroView : MVPView {

    fun provideClassDetail(data: CourseDetail)

}
