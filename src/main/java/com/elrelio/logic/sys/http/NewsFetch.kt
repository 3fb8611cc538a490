/*
 * Suspends on the Retrofit news call, forwarding typeId, offset and limit, and returns a
 * ComResp of NewsResp.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun newsFetch(typeId: Int, offset: Int, limit: Int): ComResp<NewsResp>
        = ApiClient.retrofit().news(typeId, offset, limit)
