/*
 * Does not use the view it receives. It asks the presenter to dispatch SectionDetailLiveEndNotify,
 * which calls enterLiveEnd.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class SectionDetailEndedNotify(
    private val presenter: CourseLivePresenter
) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        presenter.viewNotify(SectionDetailLiveEndNotify)
    }
}
