/*
 * Immutable course entry whose fields are all nullable, so any value the source omits stays null.
 */
package com.elrelio.service_lib.api.bean

data class FreeTrialCourse(
    val imgV51410: String?,
    val isHave: Boolean?,
    val subtitle: String?,
    val title: String?,
    val buyCntName: String?,
    val id: Int?
)
