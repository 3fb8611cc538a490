/*
 * Pairs an optional part string with an optional list of meanings.
 */
package com.elrelio.service_lib.api.bean

data class WordNature(
    val means: List<String>?,
    val part: String?
)
