/*
 * Builds the subject-list cache key, so each filterFlag value gets its own key; for example, 1
 * ends in filterFlag=1.
 */
package com.elrelio.logic.sys.http

internal class SubjectKey(private val filterFlag: Int) : () -> String {
    override fun invoke(): String = "ques/subject/getList?filterFlag=$filterFlag"
}
