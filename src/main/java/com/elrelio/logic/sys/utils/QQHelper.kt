/*
 * Wraps QQ login through the Tencent SDK behind static helpers. qqLogin stores the caller's
 * AuthCallBack in a single companion slot, so a later call replaces an earlier one. It checks that
 * QQ is installed and signals onStart. The host activity must forward its onActivityResult here.
 * Results with the login request code go to the shared listener, which reads the access token and
 * openid and passes them to the stored callback.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.content.Intent
import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.tencent.connect.common.Constants
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class QQHelper private constructor() {
    companion object {

        /**
         * A fresh Tencent instance is requested on every call rather than kept in a field.
         */
        private fun tencent() =
            Tencent.createInstance(qqId, Utils.app.applicationContext)

        private val qqId: String = MbaBuildConfig.qqAppId()

        private var authCallBack: AuthCallBack? = null

        private var listener = object : IUiListener {
            override fun onComplete(response: Any?) {
                logD("qq_auth", "onComplete")
                val result = response as JSONObject
                // access_token and openid must both be present, because getString throws a
                // JSONException for a missing key. The third argument is always an empty string.
                authCallBack.also { authCallBack = null }?.onComplete(result.getString("access_token"),
                    result.getString("openid"), "")
            }

            override fun onCancel() {
                logD("qq_auth", "onCancel")
                authCallBack.also { authCallBack = null }?.onCancel()
            }

            override fun onWarning(p0: Int) {
                logD("qq_auth", "onWarning $p0")
                // A warning is reported to the caller the same way as an error.
                authCallBack?.onError()
            }

            override fun onError(error: UiError?) {
                logD("qq_auth", "onError $error")
                authCallBack.also { authCallBack = null }?.onError()
            }

        }

        fun qqLogin(activity: Activity, authCallBack: AuthCallBack) {
            this.authCallBack = authCallBack
            val mTencent = tencent()
            if (!mTencent.isQQInstalled(activity)) {
                // Without QQ installed, the user only sees a toast. Neither onStart nor any other
                // callback is invoked.
                toastShort(R.string.com_not_install_alert)
                this.authCallBack = null
                return
            }
            authCallBack.onStart()
            // A login with the "all" scope is launched even when the SDK still holds a valid
            // session, so the caller always gets a result.
            mTencent.login(activity, "all", null)
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Other request codes are ignored, so this can be forwarded unconditionally from an
            // activity.
            if (requestCode == Constants.REQUEST_LOGIN) {
                Tencent.onActivityResultData(
                    requestCode,
                    resultCode,
                    data,
                    listener
                )
            }
        }
    }
}
