/*
 * Pairs an exam count with a URL; both fields are non-null.
 */
package com.elrelio.service_lib.api.bean

data class SSADegreeTrendResult(
    val examCnt: Int,
    val examUrl: String
)
