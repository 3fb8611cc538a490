/*
 * Contract for the project-choice screen: receive a project list and navigate to splash.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Project

interface ChooseProjectView : MVPView {

    fun jumpSplash()

    fun provideProject(list: List<Project>)

}
