/*
 * Receives WeChat Pay results through its own IWXAPI, created with the pay app id. A pay-type
 * response becomes a BusEvent with code 16 carrying a WechatPayResult, posted on the default
 * EventBus, and then the activity finishes.
 */
package com.elrelio.logic.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.pay.WechatCashier
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.simple.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)
        // The API is created here, and onNewIntent depends on it through the non-null assertion.
        api = WXAPIFactory.createWXAPI(this, MbaBuildConfig.wechatAppIdForPay())
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    /**
     * Requests are ignored; only responses are handled.
     */
    override fun onReq(req: BaseReq) {}

    // 微信支付回调
    override fun onResp(resp: BaseResp) {
        logD("onPayFinish, type=" + resp.type + " errCode=" + resp.errCode)
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // In the WeChat SDK an errCode of 0 means success; any other code is reported as a
            // failure.
            if (resp.errCode == 0) {
                logD("onPayFinish, EVENT_WECHAT_PAY_RESULT=true")
                EventBus.getDefault().post(BusEvent(16, WechatCashier.WechatPayResult(true, "")))
            } else {
                logD("onPayFinish, EVENT_WECHAT_PAY_RESULT=false")
                // A null errStr becomes an empty string, so the failure result always carries a
                // non-null message.
                EventBus.getDefault().post(BusEvent(16, WechatCashier.WechatPayResult(false, resp.errStr ?: "")))
            }
        }
        // Finishes for every response, including non-pay types, which post no event.
        finish()
    }
}
