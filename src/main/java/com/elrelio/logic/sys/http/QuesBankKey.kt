/*
 * Builds the cache key for one subject's paper-store listing by passing its path through
 * ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal class QuesBankKey(private val subject: String) : () -> String {
    override fun invoke(): String = ApiCache.userSalt("ques/listPaperStore?subject=$subject")
}
