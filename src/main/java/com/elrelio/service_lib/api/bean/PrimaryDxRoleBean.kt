/*
 * Immutable record of three role strings, each of which may be null.
 */
package com.elrelio.service_lib.api.bean

data class PrimaryDxRoleBean(
    val primaryDxRole: String?,
    val aidxRole: String?,
    val aistRole: String?
)
