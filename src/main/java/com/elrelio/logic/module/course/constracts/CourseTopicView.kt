/*
 * View callback that receives the course topic fetched by its presenter.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseTopic

interface CourseTopicView: MVPView {

    fun provideTopicCourse(courseTopic: CourseTopic)

}
