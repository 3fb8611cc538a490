/*
 * One cancellation reason as a dictionary item: id, sort order, value and type.
 */
package com.elrelio.service_lib.api.bean

data class CancelAccountReason(
    val id: Int,
    val dictSort: Int,
    val dictValue: String,
    val dictType: String,
)
