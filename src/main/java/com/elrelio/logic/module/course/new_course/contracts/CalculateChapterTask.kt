/*
 * Runs the chapter steps in a fixed order: it caches the stage list under the course id, finds the
 * next study-enabled item from the history section id, and only then calls the presenter's chapter
 * callback.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity

internal class CalculateChapterTask(
    private val presenter: BasisChapterPresenter,
    private val courseStageList: List<MultiItemEntity>,
    private val historySectionId: Int
) {
    suspend operator fun invoke() {
        CourseCacheModel.put(presenter.courseId, courseStageList)
        presenter.findNextStudyEnable(historySectionId)
        presenter.onChapterCallBack()
    }
}
