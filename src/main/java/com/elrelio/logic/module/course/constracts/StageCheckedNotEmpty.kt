/*
 * Returns true when fetchCheckedSection finds at least one checked section in the given stage
 * list, and is evaluated on each call.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity

internal class StageCheckedNotEmpty(val presenter: CourseDownloadPresenter, val checkCourseStage: List<MultiItemEntity>) : () -> Boolean {
    override fun invoke(): Boolean {
        return (!presenter.fetchCheckedSection(checkCourseStage).isEmpty())
    }
}
