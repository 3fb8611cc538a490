/*
 * Returns the fixed path string of the home tile endpoint.
 */
package com.elrelio.logic.sys.http

internal object HomeTileUrl : () -> String {
    override fun invoke(): String {
        return "home/pages/homeTile"
    }
}
