/*
 * Returns the fixed path string of the share poster list.
 */
package com.elrelio.logic.sys.http

internal object ListSharePosterUrl : () -> String {
    override fun invoke(): String = "share/listSharePoster"
}
