/*
 * Loads one page of the user's coupons for the chosen use state, ten from offset, without a
 * loading indicator. For the Useful state it also writes the returned total into the stored user
 * profile. Failures notify the view and show the error's toast.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MineCouponPresenter(view: MineCouponView) : BaseRCPresenter<MineCouponView>(view) {

    var useState = UseState.Useful.state
    var offset = 0
    private val limit = 10

    fun mineCoupon() {
        request({
            ApiClient.retrofit().mineCoupon(offset, limit, useState)
        }, { resp ->
            if (useState == UseState.Useful.state) refreshCouponCount(resp.data.total)
            viewNotify { provideMineCoupon(resp.data) }
        }, {
            viewNotify { provideMineCouponError() }
            it.toast()
        }, loading = false)
    }

    /**
     * The whole profile is loaded, changed and saved back, so only the coupon count differs.
     */
    private fun refreshCouponCount(count: Int) {
        val userProfile = UserController.loadUserProfile()
        userProfile.statis.coupon = count
        UserController.saveUserProfile(userProfile)
        // notify listeners that the stored coupon count changed
        postEvent(BusEvent(BusEvent.EVENT_COUPON_COUNT_REFRESH))
    }
}
