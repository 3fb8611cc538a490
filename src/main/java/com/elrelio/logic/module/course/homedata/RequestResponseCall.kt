/*
 * Wraps a suspend request lambda so it can be invoked as an object.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

internal class RequestResponseCall(private val call: suspend () -> ComResp<Any>?) {
    suspend fun invoke() = call()
}
