/*
 * Suspending loader that sends a CRM clue bean to the API and returns the response carrying a
 * nullable URL string.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.client.ApiClient

/**
 * 功能描述: 获取CRM 微信url
 */
internal class ExchangeCrmWechatUrlLoader(private val bean: CrmClueBean) {
    suspend fun load(): ComResp<String?> {
        // Must be called from a coroutine; any thrown error reaches the caller.
        return ApiClient.retrofit().exchangeCrmWechatUrl(bean)
    }
}
