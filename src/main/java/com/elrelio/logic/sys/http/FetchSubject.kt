/*
 * Requests the subject list filtered by filterFlag through the shared Retrofit client and returns
 * the wrapped response as received.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchSubject(filterFlag: Int): ComResp<List<Subject>> {
    val retrofit = ApiClient.retrofit()
    return retrofit.subject(filterFlag)
}
