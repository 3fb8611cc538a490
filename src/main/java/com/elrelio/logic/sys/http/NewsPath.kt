/*
 * Builds the paged list path, so typeId 2, offset 20 and limit 10 give
 * information/getList?typeId=2&offset=20&limit=10.
 */
package com.elrelio.logic.sys.http

internal class NewsPath(private val typeId: Int, private val offset: Int, private val limit: Int) : () -> String {
    override fun invoke(): String
            = "information/getList?typeId=$typeId&offset=$offset&limit=$limit"
}
