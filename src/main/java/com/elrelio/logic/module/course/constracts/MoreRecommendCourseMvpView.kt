/*
 * View callback that receives a list of recommended courses to display.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseRecommend

interface MoreRecommendCourseMvpView: MVPView {

    fun provideList(list: List<CourseRecommend>)

}
