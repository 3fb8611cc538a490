/*
 * Immutable value holder with non-null fields; the data class supplies equality, hashing and copy.
 */
package com.elrelio.service_lib.api.bean

data class Answer(
    val quesId: Int,
    val sign: String,
    val tipMessage: String,
    val userSign: String
)
