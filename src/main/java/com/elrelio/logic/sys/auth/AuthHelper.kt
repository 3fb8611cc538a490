/*
 * Runs MBAShareAPI platform authorization for WeChat or QQ and turns its AuthCallBack into plain
 * lambdas. Each call passes an anonymous callback to getPlatformInfo. onStart is forwarded,
 * success hands on the access token, openId and unionid, and both cancel and error go to onFail.
 * onFinish runs after every terminal outcome, so callers can put shared cleanup there.
 */
package com.elrelio.logic.sys.auth

import android.app.Activity

import com.elneren.common.util.logD
import com.elrelio.logic.sys.share.MBAShareAPI
import com.elrelio.logic.sys.share.Platform
import com.elrelio.logic.sys.utils.AuthCallBack

object AuthHelper {

    fun wechat(
        activity: Activity,
        onStart: () -> Unit,
        onSuccess: (String, String, String) -> Unit,
        onFail: () -> Unit,
        onFinish: () -> Unit
    ) {
        // In every terminal branch onSuccess or onFail runs before onFinish; onStart never
        // triggers onFinish.
        MBAShareAPI.get().getPlatformInfo(activity, Platform.WECHAT, object : AuthCallBack {
            override fun onCancel() {
                onFail.invoke()
                onFinish.invoke()
            }

            override fun onStart() {
                onStart.invoke()
            }

            override fun onComplete(
                accessToken: String,
                openId: String,
                unionid: String
            ) {
                // Only openId and unionid are logged; the access token is passed on but not
                // logged.
                logD("$openId $unionid")
                onSuccess.invoke(accessToken, openId, unionid)
                onFinish.invoke()
            }

            override fun onError() {
                onFail.invoke()
                onFinish.invoke()
            }
        })
    }

    /**
     * qq第三方授权
     */
    fun qq(
        activity: Activity,
        onStart: () -> Unit,
        onSuccess: (String, String, String) -> Unit,
        onFail: () -> Unit,
        onFinish: () -> Unit
    ) {
        // Same flow as wechat; only Platform.QQ differs.
        MBAShareAPI.get().getPlatformInfo(activity, Platform.QQ, object : AuthCallBack {
            override fun onCancel() {
                onFail.invoke()
                onFinish.invoke()
            }

            override fun onStart() {
                onStart.invoke()
            }

            override fun onComplete(
                accessToken: String,
                openId: String,
                unionid: String
            ) {
                logD("$openId $unionid")
                onSuccess.invoke(accessToken, openId, unionid)
                onFinish.invoke()
            }

            override fun onError() {
                onFail.invoke()
                onFinish.invoke()
            }
        })
    }

}
