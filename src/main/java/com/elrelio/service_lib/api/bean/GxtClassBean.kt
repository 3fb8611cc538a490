/*
 * Immutable record of a class's status, where classTime and classTimeName may be null.
 */
package com.elrelio.service_lib.api.bean

data class GxtClassBean(
    val classTime: String?,
    val classTimeName: String?,
    val debugMsg: String,
    val isClass: Boolean,
    val tipMessage: String
)
