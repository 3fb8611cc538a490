/*
 * Carries one HttpError and, when applied to a CourseLiveView, reports that error's message
 * through enterLiveError.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal class SectionFetchErrorNotify(
    private val error: HttpError
) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.enterLiveError(error.message)
    }
}
