/*
 * An error callback that drops every exception it receives and does nothing else.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object UpdatePlayingErrorIgnore2 : (Exception) -> Unit {
    override fun invoke(error: Exception) = Unit
}
