/*
 * The code and message an ApiException carries.
 */
package com.elrelio.service_lib.client

class ApiError {
    var code: Int = 0
    var msg: String = ""
}
