/*
 * Reports whether fetchCheckedSection returns any section for the given list, and recomputes the
 * answer on every call.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity

internal class SectionCheckedNotEmpty(val presenter: CourseDownloadPresenter, val checkCourseSection: List<MultiItemEntity>) :() -> Boolean {
    override fun invoke(): Boolean {
        return (!presenter.fetchCheckedSection(checkCourseSection).isEmpty())
    }
}
