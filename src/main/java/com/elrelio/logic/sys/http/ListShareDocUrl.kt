/*
 * Returns the fixed path string of the share document list.
 */
package com.elrelio.logic.sys.http

internal object ListShareDocUrl : () -> String {
    override fun invoke(): String {
        return "share/listShareDoc"
    }
}
