/*
 * A lazy test of whether the presenter finds any checked section in the given chapter list; it is
 * evaluated again on each invoke.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity

internal class ChapterCheckedNotEmpty(val presenter: CourseDownloadPresenter, val checkCourseChapter: List<MultiItemEntity>) : () -> Boolean {
    override fun invoke(): Boolean {
        return (!presenter.fetchCheckedSection(checkCourseChapter).isEmpty())
    }

}
