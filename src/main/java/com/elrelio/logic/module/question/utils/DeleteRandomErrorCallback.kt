/*
 * Error handler that discards the exception and only runs the callback.
 */
package com.elrelio.logic.module.question.utils

internal class DeleteRandomErrorCallback(private val callback: () -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) = callback()
}
