/*
 * Callbacks a teaching screen receives: loading state, current project and project picker, course
 * labels or their error, a sidebar ad, and days left until the exam.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project

interface TeachView : MVPView {
    fun onShowLoading()
    fun onHideLoading()
    fun provideCurProjectItem(project: Project)
    fun provideCourseLabel(data: List<CourseLabel>)
    fun showProjectPopup(list: List<Project>)
    fun provideCourseLabelError()
    fun showSidebarAd(ad: Ad?)
    fun showProject(show: Boolean, title: String)
    fun provideExamLeftTime(days: Int)
}
