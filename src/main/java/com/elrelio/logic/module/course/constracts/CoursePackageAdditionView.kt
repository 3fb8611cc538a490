/*
 * Screen contract that receives either the loaded addition list or a failure signal from
 * CoursePackageAdditionPresenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Addition

interface CoursePackageAdditionView : MVPView {
    fun providePackageAddition(data: List<Addition>)
    fun providePackageAdditionError()
}
