/*
 * Pairs a count with a mutable check flag that has no default.
 */
package com.elrelio.service_lib.api.bean

data class QuesCount(
        val count: Int,
        var check: Boolean
)
