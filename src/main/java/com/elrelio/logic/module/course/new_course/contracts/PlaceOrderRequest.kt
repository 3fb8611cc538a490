/*
 * Posts a place-order request body through the shared Retrofit client and returns the wrapped
 * order info unchanged, so callers must check the result themselves.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PlaceOrderInfo
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.client.ApiClient

internal suspend fun CoursePurchasePresenter.requestPlaceOrder(req: PlaceOrderReq): ComResp<PlaceOrderInfo> {
    return ApiClient.retrofit().placeOrder(req)
}
