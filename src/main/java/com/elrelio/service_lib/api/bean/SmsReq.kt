/*
 * Wraps one required, non-null mobile number in an immutable value.
 */
package com.elrelio.service_lib.api.bean

data class SmsReq(
    val mobile: String
)
