/*
 * Calls enterLiveError with a null message, while SectionFetchErrorNotify passes the HttpError's
 * message.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object SectionDetailErrorNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.enterLiveError(null)
    }
}
