/*
 * Pairs a character string with a Location value; both fields are immutable.
 */
package com.elrelio.service_lib.api.bean

data class Char(
    val char: String,
    val location: Location
)
