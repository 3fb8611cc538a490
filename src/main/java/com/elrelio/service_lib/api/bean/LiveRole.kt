/*
 * Pairs a numeric role code with an optional display name.
 */
package com.elrelio.service_lib.api.bean

data class LiveRole(val roleEnum: Int, val name: String?)
