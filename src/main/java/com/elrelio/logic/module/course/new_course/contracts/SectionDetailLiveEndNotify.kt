/*
 * Stateless singleton that calls enterLiveEnd on whichever CourseLiveView it is applied to.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object SectionDetailLiveEndNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.enterLiveEnd()
    }
}
