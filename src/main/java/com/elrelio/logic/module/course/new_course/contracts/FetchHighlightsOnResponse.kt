/*
 * Success callback for a highlights fetch: it resumes the waiting coroutine with the response's
 * data, so the suspended caller receives the list directly.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SectionHighlight
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchHighlightsOnResponse(
    private val continuation: Continuation<List<SectionHighlight>>
) : (ComResp<List<SectionHighlight>>) -> Unit {

    override fun invoke(resp: ComResp<List<SectionHighlight>>) {
        continuation.resume(resp.data)
    }
}
