/*
 * Immutable bundle of title, subtitle, image, URL and remark, all non-null strings.
 */
package com.elrelio.service_lib.api.bean

data class ShareInfo(
    val imageShare: String,
    val remark: String,
    val shareUrl: String,
    val subTitle: String,
    val title: String
)
