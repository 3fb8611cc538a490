/*
 * Callbacks for a course card screen: header data with a show flag, live cards, child labels with
 * separate finish and error signals, and newer-zone cards.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap

interface CourseCardView : MVPView {
    fun provideHomeTopWrap(data: HomeTopWrap, show: Boolean)
    fun provideLive(list: List<Card>)
    fun provideChildLabel(data: List<CourseChildLabel>)
    fun provideChildLabelFinish()
    fun provideChildLabelError()
    fun provideNewerZoneCards(data: List<CourseChildLabel>)
}
