/*
 * Builds the list path for one subject and returns it transformed by ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

/**
 * 试卷库列表接口。
 * - `paper/store/list?subject=`
 */
internal class PaperStorePath(private val subject: String) : () -> String {
    override fun invoke(): String = ApiCache.userSalt("paper/store/list?subject=$subject")
}
