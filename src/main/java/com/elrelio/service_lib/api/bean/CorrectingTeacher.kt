/*
 * Describes one teacher with an optional sku and a mutable check flag.
 */
package com.elrelio.service_lib.api.bean

data class CorrectingTeacher(
    val avatar: String,
    val id: Int,
    val name: String,
    val sku: Sku?,
    var check: Boolean
)
