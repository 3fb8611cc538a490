/*
 * View contract that receives the try-see course list from TrySeeCoursePresenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.TrySeeCourse

interface TrySeeCourseView : MVPView {

    fun provideTrySeeCourse(list: List<TrySeeCourse>)
}
