/*
 * Immutable request values: group, member account, shield flag and an integer shieldTime.
 */
package com.elrelio.service_lib.api.bean

data class ShieldReq(
    val groupId: String?,
    val memberAccount: String?,
    val shield: Boolean,
    val shieldTime: Int
)
