/*
 * The error object of a response envelope: a numeric code (as a string) and its message.
 */
package com.elrelio.service_lib.api

data class Error(val code: String, val message: String)
