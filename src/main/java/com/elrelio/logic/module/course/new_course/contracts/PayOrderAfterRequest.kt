/*
 * Sends an order code to the payOrderAfter endpoint of the shared Retrofit client and returns the
 * wrapped response unchanged; it must run inside a coroutine.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PayOrderAfter
import com.elrelio.service_lib.client.ApiClient

internal suspend fun CoursePurchasePresenter.requestPayOrderAfter(orderCode: String): ComResp<PayOrderAfter> {
    return ApiClient.retrofit().payOrderAfter(orderCode)
}
