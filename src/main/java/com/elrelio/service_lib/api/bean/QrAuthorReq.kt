/*
 * Groups a guid, channel and status string into one immutable value.
 */
package com.elrelio.service_lib.api.bean

data class QrAuthorReq(
    val guid: String,
    val channel: String,
    val status: String,
)
