/*
 * User plus status with expiry text; every property has a default, so no arguments are needed.
 */
package com.elrelio.service_lib.api.bean

data class PlusUser(
    val expireTime: String = "",
    val expireTimeName: String = "",
    val forever: Boolean = false,
    val plusUser: Boolean = false,
    val tipMessage: String = "",
    val userid: Int = 0
)
