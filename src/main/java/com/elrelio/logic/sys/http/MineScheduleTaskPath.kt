/*
 * Inserts the date as given into the task path, then passes the whole string through
 * ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal class MineScheduleTaskPath(private val date: String) : () -> String {
    override fun invoke(): String
            = ApiCache.userSalt("course/myTask?date=${date}")
}
