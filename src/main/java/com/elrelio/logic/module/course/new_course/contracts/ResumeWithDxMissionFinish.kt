/*
 * A success callback that resumes a suspended coroutine with the response's data, which may itself
 * be null. A Continuation may be resumed only once, so this callback and the failure callback must
 * not both run for one call.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeWithDxMissionFinish(private val spc: Continuation<DxMissionFinishResult?>) :
    (ComResp<DxMissionFinishResult>) -> Unit {
    override fun invoke(response: ComResp<DxMissionFinishResult>) {
        spc.resume(response.data)
    }
}
