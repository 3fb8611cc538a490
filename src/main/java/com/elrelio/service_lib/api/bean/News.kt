/*
 * One news item; every field is a required, non-null String with no default.
 */
package com.elrelio.service_lib.api.bean

data class News(
    val id: String,
    val createTime: String,
    val createTimeName: String,
    val img: String,
    val title: String,
    val type: String,
    val wechatUrl: String,
    val label: String
)
