/*
 * Stateless singleton that calls enterLiveNotStart on the CourseLiveView it is applied to.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object SectionDetailNotStartNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.enterLiveNotStart()
    }
}
