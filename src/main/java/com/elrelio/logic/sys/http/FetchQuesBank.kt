/*
 * Requests the question bank list for one subject through the shared Retrofit client and returns
 * the wrapped response.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.QuesBank
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchQuesBank(subject: String): ComResp<List<QuesBank>> {
    val retrofit = ApiClient.retrofit()
    return retrofit.quesBank(subject)
}
