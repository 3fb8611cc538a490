/*
 * Gets the shared Retrofit service from ApiClient, then suspends on listShareDoc and returns its
 * ComResp<InviteDoc> unchanged.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.client.ApiClient

internal object ListShareDocRequest {
    suspend operator fun invoke(): ComResp<InviteDoc> {
        val retrofit = ApiClient.retrofit()
        return retrofit.listShareDoc()
    }
}
