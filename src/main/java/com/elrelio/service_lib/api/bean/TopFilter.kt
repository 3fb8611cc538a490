/*
 * A filter label with a mutable check flag, unchecked by default.
 */
package com.elrelio.service_lib.api.bean

data class TopFilter(
    val desc: String, //过滤的文字
    var check: Boolean = false
)
