/*
 * One filter entry: a display name and an optional id.
 */
package com.elrelio.logic.sys.widget

data class FilterBean(
    val name: String,
    val id: Int?,
)
