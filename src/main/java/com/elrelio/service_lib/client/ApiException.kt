/*
 * Wraps a code and message into an ApiError exposed as rxError.
 */
package com.elrelio.service_lib.client

/**
 * 异常统一处理
 */
class ApiException(code: Int, msg: String) :
    Exception() {
    val rxError: ApiError

    init {
        rxError = ApiError()
        rxError.code = code
        rxError.msg = msg
    }
}
