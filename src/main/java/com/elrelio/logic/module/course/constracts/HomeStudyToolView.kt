/*
 * View contract for the study tool screen: an error hook, the tab list (null before loading), and
 * the full tool list.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyToolIndex
import com.elrelio.service_lib.api.bean.StudyToolTab

interface HomeStudyToolView: MVPView {

    fun provideStudyToolError()
    fun provideStudyToolTab(list: List<StudyToolTab>?)
    fun provideStudyToolList(list: List<StudyToolIndex>)

}
