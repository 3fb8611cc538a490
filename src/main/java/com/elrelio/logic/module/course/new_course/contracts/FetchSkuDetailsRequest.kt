/*
 * Suspending request that loads one Sku by its integer id through the shared ApiClient.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.client.ApiClient

suspend fun fetchSkuDetailsRequest(skuId: Int): ComResp<Sku> {
    return ApiClient.retrofit().skuDetail(skuId)
}
