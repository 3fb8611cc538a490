/*
 * Groups a wxName with a url and an img string, all non-null.
 */
package com.elrelio.service_lib.api.bean

data class TeacherWXQrCode(
    val wxName: String,
    val url: String,
    val img: String
)
