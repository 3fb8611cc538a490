/*
 * A named news type with an integer id and a sortFlag integer.
 */
package com.elrelio.service_lib.api.bean

data class NewsType(
    val id: Int,
    val name: String,
    val sortFlag: Int
)
