/*
 * Immutable holder of invite texts and a QR code URL, all required.
 */
package com.elrelio.service_lib.api.bean

data class InviteDoc(
    val docBeforeShare: String,
    val docGuide: String,
    val docPoster: String,
    val qrcodeUrl: String
)
