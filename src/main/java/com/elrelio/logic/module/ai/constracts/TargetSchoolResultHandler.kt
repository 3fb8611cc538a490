/*
 * Response handler that holds two callbacks and hands the target-school response data, together
 * with both callbacks, to nullOrNotNull to choose between them.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.sys.ext.nullOrNotNull
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AISchoolInfo

internal class TargetSchoolResultHandler(
    private val setTargetSchool: () -> Unit,
    private val showConfirm: () -> Unit
) : (ComResp<AISchoolInfo>) -> Unit {
    override fun invoke(resp: ComResp<AISchoolInfo>) {
        nullOrNotNull(resp.data, setTargetSchool, showConfirm)
    }
}
