/*
 * Provides a constant relative request path with no parameters or per-user part.
 */
package com.elrelio.logic.sys.http

internal object PageLayoutPath : () -> String {
    override fun invoke(): String = "common/initPageLayout"
}
