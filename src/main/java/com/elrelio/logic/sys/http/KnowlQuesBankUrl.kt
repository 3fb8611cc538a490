/*
 * Builds the special knowledge set path from subject and storeIdList, then passes it through
 * ApiCache.userSalt.
 */
package com.elrelio.logic.sys.http

internal class KnowlQuesBankUrl(private val subject: Int, private val storeIdList: String) : () -> String {
    override fun invoke(): String {
        return ApiCache.userSalt("ques/getSpecialKnowSetList?subject=${subject}?storeIdList=${storeIdList}")
    }
}
