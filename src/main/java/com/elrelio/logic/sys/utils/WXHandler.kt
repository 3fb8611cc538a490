/*
 * Runs a WeChat login and routes share results. login stores the callback and sends an auth
 * request with a fresh random state. The SDK's answer arrives through mEventHandler, which passes
 * auth responses to authCallBack and send-message responses to shareCallback. An accepted auth
 * response is exchanged over HTTP for an access token. The token, openid and unionid are saved to
 * SPUtils and passed to onComplete. iwxapi must be set before login; otherwise no request is sent
 * and no callback ever fires.
 */
package com.elrelio.logic.sys.utils

import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.share.MBAShareListener
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject
import java.security.SecureRandom

class WXHandler {
    private var listener: MBAShareListener? = null
    /**
     * Last code accepted; a later response carrying the same code is ignored, so one code is never
     * exchanged twice.
     */
    private var mCode: String = ""
    /**
     * State of the pending auth request. It is empty when none is pending and is cleared once a
     * matching response is accepted, so a replayed response fails the check.
     */
    private var authState: String = ""
    private var authCallBack: AuthCallBack? = null
    var iwxapi: IWXAPI? = null
    fun authCallBack(resp: BaseResp?) {
        // A null response returns without calling any callback.
        when (resp?.errCode ?: return) {
            BaseResp.ErrCode.ERR_OK -> {
                val authResp = resp as SendAuth.Resp
                val code = authResp.code
                // A repeated delivery of an already used code falls through silently, with neither
                // onComplete nor onError.
                if (code != mCode) {
                    // Rejects the response when no request is pending or when the echoed state
                    // differs from the one sent.
                    if (authState.isEmpty() || authResp.state != authState) {
                        authCallBack?.onError()
                    } else {
                        authState = ""
                        mCode = code
                        getAuthWithCode(code)
                    }
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED -> authCallBack?.onCancel()
            else -> authCallBack?.onError()
        }
    }

    fun shareCallback(resp: BaseResp?) {
        logD("lee", resp.toString())
        when (resp?.errCode ?: return) {
            // setMBAShareListener(listener) stores the current listener again and returns it, so
            // these calls just read the stored listener.
            BaseResp.ErrCode.ERR_OK->setMBAShareListener(listener)?.onResult()
            BaseResp.ErrCode.ERR_USER_CANCEL -> setMBAShareListener(listener)?.onCancel()
            else -> setMBAShareListener(listener)?.onError(Throwable(resp?.errStr ?: ""))
        }
    }
    fun setMBAShareListener(listener: MBAShareListener?): MBAShareListener? {
        this.listener = listener
        return listener
    }

    fun login(authCallBack: AuthCallBack?) {
        this.authCallBack = authCallBack
        accreditWx()
    }

    private fun getAuthWithCode(code: String) {
        val wechatAppId = MbaBuildConfig.wechatAppIdForLogin()
        val wechatAppSecret = MbaBuildConfig.wechatAppSecretForLogin()

        // Exchanges the one-time code for an access token, using the app id and secret from
        // MbaBuildConfig.
        val getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=$wechatAppId&secret=$wechatAppSecret&code=$code&grant_type=authorization_code"

        WXAuthUtils.httpRequest(getAccessTokenUrl, {
            // A body that is not JSON makes JSONObject throw inside this lambda. httpRequest's
            // catch then calls the error lambda, so onError still runs.
            if(it.validateSuccess()){
                processGetAccessTokenResult(it)
            }else{
                authCallBack?.onError()
            }
        }, {
            authCallBack?.onError()
        })

    }

    /**
     * 处理 accessToken 返回结果
     * */
    private fun processGetAccessTokenResult(str: String) {
        val jsonObject = JSONObject(str)
        // optString yields an empty string for a missing field, and that empty value is stored and
        // reported as is.
        val accessToken = jsonObject.optString("access_token")
        SPUtils.getInstance().put("accessToken", accessToken)
        val openid = jsonObject.optString("openid")
        SPUtils.getInstance().put("uid", openid)
        val unionid = jsonObject.optString("unionid")
        SPUtils.getInstance().put("unionid", unionid)
        authCallBack?.onComplete(accessToken, openid, unionid)
    }

    /**
     * 检测 accessToken 是否过期
     * */
    private fun isExpireAccessToken(accessToken: String, openid: String, unionid: String) {
        val checkTokenUrl = "https://api.weixin.qq.com/sns/auth?access_token=$accessToken&openid=$openid"

        // A token that passes the check completes at once; any other answer triggers a refresh
        // attempt with the same token value.
        WXAuthUtils.httpRequest(checkTokenUrl, {
            if (it.validateSuccess()) {
                authCallBack?.onComplete(accessToken, openid, unionid)
            } else {
                refreshAccessToken(accessToken)
            }
        }, {
            authCallBack?.onError()
        })
    }

    /**
     * 刷新 accessToken 的过期时间
     * */
    private fun refreshAccessToken(accessToken: String?) {
        // Without a token there is nothing to send, so the flow ends with onError.
        if (accessToken.isNullOrEmpty()) {
            authCallBack?.onError()
            return
        }

        val wechatAppId = MbaBuildConfig.wechatAppIdForLogin()

        val refreshAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=${wechatAppId}&grant_type=refresh_token&refresh_token=$accessToken"

        WXAuthUtils.httpRequest(refreshAccessTokenUrl, {
            processGetAccessTokenResult(it)
        }, {
            authCallBack?.onError()
        })
    }
    /**
     * True when errcode is absent or null, or equals 0. For example, {"errcode":40029} gives
     * false, and a token response without errcode gives true.
     */
    private fun String.validateSuccess(): Boolean {
        val obj = JSONObject(this)
        return obj.isNull("errcode") || obj.getInt("errcode") == 0
    }

    private fun accreditWx() {
        var req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A new state replaces any earlier one, so a late answer to a previous request fails the
        // state check in authCallBack.
        authState = newAuthState()
        req.state = authState
        iwxapi?.sendReq(req)
    }

    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Turns 16 random bytes into 32 lowercase hex characters, two per byte. For example, byte
        // 10 gives "0a" and byte -1 gives "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }
    var mEventHandler: IWXAPIEventHandler = object : IWXAPIEventHandler {
        // Incoming requests from WeChat are ignored.
        override fun onReq(req: BaseReq?) {

        }

        override fun onResp(resp: BaseResp?) {
            // Responses of any other type are dropped without a callback.
            if (resp?.type == ConstantsAPI.COMMAND_SENDAUTH) {
                authCallBack(resp)
            }else if(resp?.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                shareCallback(resp)
            }

        }
    }
}
