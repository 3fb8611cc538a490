/*
 * Builds a WeChat Pay request from the order fields in WeixinPay and sends it to WeChat through
 * the open SDK. pay also registers the cashier on the default EventBus. WechatPayResult pairs a
 * success flag with error text.
 */
package com.elrelio.logic.sys.pay

import android.content.Context
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.service_lib.api.bean.WeixinPay
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.simple.eventbus.EventBus

class WechatCashier {

    @Suppress("DEPRECATION")
    fun pay(context: Context, wechatPay: WeixinPay) {
        EventBus.getDefault().register(this)

        val msgApi = WXAPIFactory.createWXAPI(context, null)
        // The app id registered here and the appId set on the request both come from
        // wechatAppIdForPay, so they always match.
        msgApi.registerApp(MbaBuildConfig.wechatAppIdForPay())
        val request = PayReq()
        request.appId = MbaBuildConfig.wechatAppIdForPay()
        request.partnerId = wechatPay.partnerId
        request.prepayId = wechatPay.prepayId
        request.packageValue = "Sign=WXPay"
        request.nonceStr = wechatPay.nonceStr
        request.timeStamp = wechatPay.timeStamp
        request.sign = wechatPay.sign
        msgApi.sendReq(request)
    }

    data class WechatPayResult(val isSuccess: Boolean, val err: String)
}
