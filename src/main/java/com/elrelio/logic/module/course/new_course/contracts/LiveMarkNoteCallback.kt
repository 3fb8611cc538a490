/*
 * Adapts a SignResult response to a string callback, forwarding only the response message and
 * dropping the result payload.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SignResult

class LiveMarkNoteCallback(
    private val callback: ((String) -> Unit)
) : (ComResp<SignResult>) -> Unit {
    override fun invoke(resp: ComResp<SignResult>) {
        callback(resp.message)
    }
}
