/*
 * Receives a coupon page from MineCouponPresenter, or a signal that loading failed.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.UserCouponResp

interface MineCouponView : MVPView {
    fun provideMineCoupon(data: UserCouponResp)
    fun provideMineCouponError()
}
