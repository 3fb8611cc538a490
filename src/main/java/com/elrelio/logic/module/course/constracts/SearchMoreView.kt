/*
 * Declares the callbacks through which the presenter pushes a single search category to the
 * screen; each may receive null data.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.module.common.ui.SearchBaseView
import com.elrelio.service_lib.api.bean.QuesData
import com.elrelio.service_lib.api.bean.School
import com.elrelio.service_lib.api.bean.SearchCourse
import com.elrelio.service_lib.api.bean.SearchTools

interface SearchMoreView : SearchBaseView {
    fun provideCourse(courseList: List<SearchCourse>)
    fun provideQues(quesData: QuesData)
    fun provideSchool(schoolList: List<School>)
    fun provideUtils(toolsList: List<SearchTools>)
}
