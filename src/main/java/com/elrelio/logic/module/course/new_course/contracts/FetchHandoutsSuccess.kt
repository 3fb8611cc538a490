/*
 * Resumes the waiting continuation with the handout list from a successful response, so the
 * suspended caller receives that list as its result.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HandoutsModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchHandoutsSuccess(private val spc: Continuation<List<HandoutsModel>>) : (ComResp<List<HandoutsModel>>) -> Unit {
    override fun invoke(resp: ComResp<List<HandoutsModel>>) {
        spc.resume(resp.data)
    }
}
