/*
 * Holds a filtered item list and the presenter, and on invocation hands the list plus the
 * presenter's hasStage value at that moment to the view.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity

internal class ProvideCourseIndex(
    private val filterStageList: List<MultiItemEntity>,
    private val presenter: CourseDownloadPresenter
) : (CourseDownloadView) -> Unit {

    override fun invoke(view: CourseDownloadView) {
        view.provideCourseIndex(filterStageList, presenter.hasStage)
    }

}
