/*
 * Builds the knowledge list path from subject and filterKnowPackage, with storeId fixed at 0, then
 * passes it through ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal class KnowledgesUrl(private val subject: String, private val filterKnowPackage: Boolean) : () -> String {
    override fun invoke(): String {    // 知识点列表
        return ApiCache.userSalt("ques/know/homeList?subject=$subject?storeId=0&filterKnowPackage=$filterKnowPackage")
    }
}
