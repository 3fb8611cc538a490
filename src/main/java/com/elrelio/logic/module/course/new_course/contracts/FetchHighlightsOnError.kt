/*
 * Error callback for a highlights fetch that resumes the continuation instead of throwing, so the
 * suspended coroutine carries on and the error itself is discarded.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.bean.SectionHighlight
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchHighlightsOnError(
    private val continuation: Continuation<List<SectionHighlight>>
) : (HttpError) -> Unit {

    // On failure the caller still resumes, with no highlights
    override fun invoke(error: HttpError) {
        continuation.resume(emptyList())
    }
}
