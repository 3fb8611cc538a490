/*
 * Holds a dsbNum and a days count, both nullable, plus a check flag that starts false.
 */
package com.elrelio.service_lib.api.bean

data class DSBConfig(
    var dsbNum: Int?,
    var days: Int?,
    var check: Boolean = false
)
