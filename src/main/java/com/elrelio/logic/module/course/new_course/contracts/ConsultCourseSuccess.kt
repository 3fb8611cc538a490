/*
 * Success handler that passes the response's String data straight to the given callback.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp

class ConsultCourseSuccess(
    private val callback: (String?) -> Unit,
) : (ComResp<String>) -> Unit {

    override fun invoke(resp: ComResp<String>) = callback(resp.data)

}
