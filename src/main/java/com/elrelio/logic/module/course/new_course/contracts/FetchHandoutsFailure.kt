/*
 * Counterpart to FetchHandoutsSuccess for the same continuation type, and a continuation can
 * resume only once, so at most one of the two may run on it.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.bean.HandoutsModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchHandoutsFailure(private val spc: Continuation<List<HandoutsModel>>) : (HttpError) -> Unit {
    // A failed request resumes with no handouts instead of an error
    override fun invoke(err: HttpError) {
        spc.resume(listOf())
    }
}
