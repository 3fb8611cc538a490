/*
 * One study tool (mini program) card: name, description, icon or background image, use count and
 * the route url it opens.
 */
package com.elrelio.service_lib.api.bean

data class AppletInfo(
    val name: String?,
    val content: String,
    val logo: String,
    val backImg: String,
    val backImg5510: String,
    val useCountName: String,
    val url: String
)
