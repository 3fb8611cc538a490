/*
 * Wraps one page of ShareRegisterUser entries with its current, size and total counts.
 */
package com.elrelio.service_lib.api.bean

data class ShareRegisterUserPageList(
    val current: Int,
    val size: Int,
    val total: Int,
    val list: List<ShareRegisterUser>
)
