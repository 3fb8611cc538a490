/*
 * Holds subject, storeId and filterKnowPackage, and when invoked passes all three to knowledges on
 * ApiClient's Retrofit service, returning its list response.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Knowledge
import com.elrelio.service_lib.client.ApiClient

internal class KnowledgesRequest(private val subject: String, private val storeId: Int, private val filterKnowPackage: Boolean) {
    suspend operator fun invoke(): ComResp<List<Knowledge>> =
        ApiClient.retrofit().knowledges(subject, storeId, filterKnowPackage)
}
