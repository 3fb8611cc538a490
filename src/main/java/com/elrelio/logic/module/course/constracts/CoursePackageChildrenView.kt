/*
 * Receives a package's child courses plus either a non-empty trial section list or null when none
 * apply.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.Section

interface CoursePackageChildrenView : MVPView {
    fun providePackageChildren(data: List<CourseDetail>, tryListen: List<Section>?)
}
