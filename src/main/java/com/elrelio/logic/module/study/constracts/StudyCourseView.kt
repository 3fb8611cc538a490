/*
 * Receives the loaded course tabs, all tab first, or a load failure.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseType

interface StudyCourseView : MVPView {
    fun courseType(courseType: List<CourseType>)

    fun netWorkError()
}
