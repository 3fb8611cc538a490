/*
 * Error handler that ignores the exception and just runs the given callback.
 */
package com.elrelio.logic.module.question.utils

internal class DeleteStoreTypeErrorCallback(private val callback: () -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) = callback()
}
