package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.HandoutsType

/**
 * Receives from the handout type presenter whether any types exist and the type list, which starts
 * with the added entry.
 */
interface CourseFilesACView : MVPView {
    fun showHandoutsType(show: Boolean)
    fun provideHandoutsType(handoutsTypeList: List<HandoutsType>)
}
