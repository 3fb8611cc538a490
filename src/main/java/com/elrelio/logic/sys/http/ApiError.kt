/*
 * Exception that carries an API status code with its message, which also becomes the exception
 * message.
 */
package com.elrelio.logic.sys.http

data class ApiError(val code: Int, val msg: String) : Exception(msg)
