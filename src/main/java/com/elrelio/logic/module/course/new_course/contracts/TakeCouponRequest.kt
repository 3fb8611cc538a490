/*
 * Asks the takeCoupon endpoint of the shared Retrofit client to claim the coupon with this id and
 * returns the wrapped response.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ReceiveCouponResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun CoursePurchasePresenter.requestTakeCoupon(couponId: Int): ComResp<ReceiveCouponResp> {
    return ApiClient.retrofit().takeCoupon(couponId)
}
