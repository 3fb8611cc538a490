/*
 * Fixed cache key for the study tool data, with no ApiCache.userSalt applied.
 */
package com.elrelio.logic.sys.http

internal object StudyToolKey : () -> String {
    override fun invoke(): String = "home/discover"
}
