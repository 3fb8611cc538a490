/*
 * Exception carrying a numeric code with its message text msg.
 */
package com.elrelio.logic.sys.http

data class MBAError(val code: Int, val msg: String) : Exception(msg)
