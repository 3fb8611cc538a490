/*
 * Receives WeChat SDK callbacks. It makes sure the shared API exists, takes the WXHandler from
 * MBAShareAPI and passes each incoming intent to that handler's iwxapi, which calls back onResp or
 * onReq on this activity. Responses go to the handler's event handler, and mini-program launches
 * also go to WxHelper. Every callback ends by finishing the activity.
 */
package com.elrelio.logic.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.elneren.common.util.logD
import com.elrelio.logic.module.common.ui.SplashActivity
import com.elrelio.logic.sys.share.MBAShareAPI
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.WXHandler
import com.elrelio.logic.sys.utils.WxHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信登录回调方法
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    lateinit var wxHandler : WXHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logD("WXCallbackActivity onCreate")

        // Initialises the WeChat API on demand when MBAShareAPI has none yet, before the handler
        // is fetched from it.
        if(MBAShareAPI.get().getIwxapi() == null){
            MBAShareAPI.get().initWX(this)
        }

        wxHandler = MBAShareAPI.get().getWXHandler()
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // If the handler has no iwxapi, the intent is dropped and no callback runs, so nothing
        // here finishes the activity.
        wxHandler.iwxapi?.handleIntent(intent, this)
    }

    override fun onNewIntent(paramIntent: Intent) {
        super.onNewIntent(paramIntent)
        logD("WXCallbackActivity onNewIntent")
        this.setIntent(paramIntent)
        // The handler is fetched again, so each new delivery uses whatever MBAShareAPI holds at
        // that moment.
        wxHandler = MBAShareAPI.get().getWXHandler()
        this.setIntent(intent)
        handleIntent(paramIntent)
    }

    override fun onResp(resp: BaseResp?) {
        logD(resp)

        resp?.let {
            wxHandler?.apply {
                // Errors from the event handler are logged so that the mini-program check and
                // finish still run.
                try {
                    mEventHandler.onResp(it)
                } catch (e: Exception) {
                    printErrorLog(e)
                }
            }

            //小程序回调方法
            if (it.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WxHelper.onRespMiniProgram(resp)
            }
        }
        finish()
    }

    override fun onReq(req: BaseReq) {
        logD("onReq", req)
        wxHandler?.mEventHandler?.onReq(req)

        // For a message WeChat opens in the app, its messageExt is handed to SplashActivity; the
        // activity finishes either way.
        if (req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            if (req is ShowMessageFromWX.Req) {
                SplashActivity.start(this, req.message.messageExt)
                finish()
            }
        }

        finish()
    }
}
