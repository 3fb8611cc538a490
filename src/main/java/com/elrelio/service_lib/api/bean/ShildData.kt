/*
 * Holds one member's shield state; shieldTime is text here, unlike ShieldReq's integer.
 */
package com.elrelio.service_lib.api.bean

data class ShildData(
    val memberAccount: String,
    val shield: Boolean,
    val shieldTime: String,
    val timeStamp: Long,
    val shutupUntil: Long
)
