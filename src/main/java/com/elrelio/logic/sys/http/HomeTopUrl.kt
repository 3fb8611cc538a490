/*
 * Returns the fixed path string of the home top endpoint.
 */
package com.elrelio.logic.sys.http

internal object HomeTopUrl : () -> String {
    override fun invoke(): String {
        return "home/hometop"
    }
}
