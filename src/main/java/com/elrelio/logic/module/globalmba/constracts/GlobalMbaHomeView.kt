/*
 * Callbacks through which a presenter drives a home screen. It covers the project title and
 * visibility, a project popup list with the current project, loading show and hide, a sidebar ad,
 * and course labels with a separate label-failure callback.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project

interface GlobalMbaHomeView : MVPView {
    fun provideProject(show: Boolean, title: String)

    fun onShowLoading()

    fun onHideLoading()

    fun provideProjectPopup(list: List<Project>)

    fun showSidebarAd(ad: Ad)

    fun provideCurProjectItem(curProject: Project)

    fun provideLabel(labels: List<CourseLabel>)

    fun provideLabelError()
}
