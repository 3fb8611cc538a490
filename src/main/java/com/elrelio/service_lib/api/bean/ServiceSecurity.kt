/*
 * Immutable record pairing an integer id with a title and description.
 */
package com.elrelio.service_lib.api.bean

data class ServiceSecurity(
    val id: Int,
    val title: String,
    val description: String
)
