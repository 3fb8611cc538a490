/*
 * Drives phone binding: it requests an SMS code for a number, then binds that number and code
 * against the token held in paramToken. A successful bind stores the returned session token and
 * refreshes the profile. Only after that refresh succeeds does it mark the session logged in, hide
 * the loading dialog, fetch new-user status and report bindSuccess to the view; a failed refresh
 * hides the dialog and toasts the error. Results and errors reach the view through viewNotify
 * callbacks and toasts.
 */
package com.elrelio.logic.module.login.constracts

import android.text.TextUtils
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Login
import com.elrelio.service_lib.api.bean.BindReq
import com.elrelio.service_lib.client.ApiClient

class BindPresenter(view: BindView) : BaseRCPresenter<BindView>(view) {
    var paramToken: String = ""
    var loginWay: Int = 2
    /**
     * Set only after a code request succeeds, so isLastPhoneNum is true only for the number that
     * last received a code.
     */
    private var lastPhoneNum: String = ""

    fun isLastPhoneNum(phoneNum: String): Boolean {
        return phoneNum == lastPhoneNum
    }

    /**
     * An empty number stops here with a toast and no request; switchView is passed unchanged to
     * onCodeSend.
     */
    fun sendCode(phoneNum: String, switchView: Boolean = true) {

        if (TextUtils.isEmpty(phoneNum)) {
            viewNotify { toastShort(R.string.login_phone_alert) }
            return
        }
        request({
            ApiClient.retrofit().sms(phoneNum)
        }, {
            lastPhoneNum = phoneNum
            viewNotify { toastShort(it.message) }
            viewNotify { onCodeSend(phoneNum, switchView) }
        }, {
            it.toast()
        })
    }

    fun phoneBind(phone: String, code: String) {
        if (TextUtils.isEmpty(phone)) {
            viewNotify { toastShort(R.string.login_phone_alert) }
            return
        }
        if (TextUtils.isEmpty(code)) {
            viewNotify { toastShort(R.string.login_code_alert) }
            return
        }
        // The number is region-formatted before it goes into the request.
        val phoneNumber = CommonUtils.formatPhoneRegion(phone)
        var wechatAppId = ""
        // the WeChat login way also sends the app id used for login
        if (loginWay == 3) {
            wechatAppId = MbaBuildConfig.wechatAppIdForLogin()
        }
        bind(BindReq(2, phoneNumber, code, null, null, null, "1", wechatAppId))
    }

    private fun bind(bindReq: BindReq) {
        request({
            ApiClient.retrofit().bind(paramToken, bindReq)
        }, {
            viewNotify { toastShort(it.message) }
            MBA_Login.reportLoginSuccess(bindReq.loginWay, false)
            // The new token is saved first; login() and the view callbacks wait for the profile
            // update to succeed.
            SessionController.saveSession(it.data.token)
            UserController.updateProfile(success = {
                SessionController.login()
                viewNotify {
                    hideLoadingDialog()
                    fetchNewUserInfo()
                    bindSuccess()
                }
            }, error = {
                viewNotify { hideLoadingDialog() }
                it.toast()
            })
        }, {
            viewNotify {
                hideLoadingDialog()
            }
            it.toast()
        }, {
            // With loading false, this start callback shows the dialog, and both the success
            // and failure paths hide it.
            viewNotify { showLoadingDialog() }
        }, loading = false)
    }

    fun fetchNewUserInfo() {
        request({
            ApiClient.retrofit().newUserInfo()
        }, {
            // Only new users also store the welfare timestamp from the response.
            if (it.data.newUser) {
                UserController.saveNewsUser(true)
                UserController.saveNewUserWelfareTime(it.data.timeStamp)
            } else {
                UserController.saveNewsUser(false)
            }
        })
    }
}
