/*
 * Presenter for a phone login screen that sends SMS codes, logs in with phone and code or through
 * WeChat or QQ authorization, loads an ad on creation and stores whether the user is new. Every
 * login path goes through fetchApi, which hands the lazily built LoginViewModel a callback that
 * forwards loading, phone-binding and success events to the view. Network calls run through the
 * base class request helper. lastPhoneNum is shared between sendCode, which sets it, and
 * isLastPhoneNum, which reads it.
 */
package com.elrelio.logic.module.login.constracts

import android.os.Bundle
import android.text.TextUtils
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.module.login.LoginViewModel
import com.elrelio.logic.module.login.OnLoginCallBack
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.auth.AuthHelper
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import kotlin.LazyThreadSafetyMode

class PhoneLoginPresenter(view: PhoneLoginView) : BaseRCPresenter<PhoneLoginView>(view) {
    /**
     * A new callback object is built on each call, and its events reach the view only through
     * viewNotify.
     */
    private fun fetchApi(): LoginViewModel.Api = loginViewModel.get(object : OnLoginCallBack {
        override fun onBindPhone(token: String, loginWay: Int) {
            viewNotify {
                onBindPhone(token, loginWay)
            }
        }

        override fun onShowLoading() {
            viewNotify {
                showLoadingDialog()
            }
        }

        override fun onHideLoading() {
            viewNotify {
                hideLoadingDialog()
            }
        }

        override fun onLoginSuccess(loginWay: Int) {
            // Course home data preloading starts before the view is told that login succeeded.
            CourseHomeDataProcessor.default().onStartPreload()
            viewNotify {
                loginSuccess()
            }
        }

        override fun onLoginError(loginWay: Int) {
            super.onLoginError(loginWay)
        }
    })
    /**
     * With LazyThreadSafetyMode.NONE the view model must be first touched from a single thread.
     */
    private val loginViewModel: LoginViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        LoginViewModel()
    }

    private var lastPhoneNum = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad()
    }

    /**
     * 加载广告
     */
    private fun ad() {
        // loading is false, so the ad loads without a dialog, and a null data field shows
        // nothing.
        request({ ApiClient.retrofit().appAd(6) }, success = {
            it.data?.let { ad ->
                viewNotify {
                    showAd(ad)
                }
            }
        }, loading = false)
    }

    fun phoneLogin(phone: String, code: String) {
        // The phone is checked first, so when both fields are empty only the phone alert is shown.
        when {
            TextUtils.isEmpty(phone) -> viewNotify {
                toastShort(R.string.login_phone_alert)
            }
            TextUtils.isEmpty(code) -> viewNotify {
                toastShort(R.string.login_code_alert)
            }
            else -> {
                fetchApi().buildPhoneAuthor(code, phone).auth()
            }
        }
    }

    fun wechatLogin() {
        // With no attached activity, nothing happens and no loading dialog appears.
        mvpActivity?.let {
            AuthHelper.wechat(it, onStart = {
                viewNotify {
                    showLoadingDialog()
                }
            }, onSuccess = { authToken, openId, unionID ->
                fetchApi().buildWechatAuthor(authToken, openId, unionID)
                    .auth()
            }, onFail = {

            }) {
                // The trailing lambda hides the dialog that onStart showed.
                viewNotify {
                    hideLoadingDialog()
                }
            }
        }

    }

    fun qqLogin() {
        mvpActivity?.let { activity ->
            AuthHelper.qq(activity, onStart = {
                viewNotify {
                    showLoadingDialog()
                }
            }, onSuccess = { authToken, openId, unionID ->
                fetchApi().buildQQAuthor(authToken, openId, unionID)
                    .auth()
            }, onFail = {

            }) {
                // Unlike the WeChat flow, this one hides the dialog only while the view is still
                // attached.
                if (isViewAttached)
                    viewNotify {
                        hideLoadingDialog()
                    }
            }
        }
    }

    fun sendCode(phoneNum: String, switchView: Boolean = true) {
        if (TextUtils.isEmpty(phoneNum)) {
            viewNotify {
                toastShort(R.string.login_phone_alert)
            }
            return
        }
        // lastPhoneNum is updated only after the SMS request succeeds, so a failed send does not
        // record the number.
        request({ ApiClient.retrofit().sms(phoneNum) }, success = {
            lastPhoneNum = phoneNum
            toastShort(it.message)
            viewNotify {
                onCodeSend(switchView)
            }
        }, error = {
            it.toast()
        })
    }


    fun isLastPhoneNum(phoneNum: String) = phoneNum == lastPhoneNum

    /**
     * 是否是新用户
     */
    fun fetchNewUserInfo() {
        request({ ApiClient.retrofit().newUserInfo() }, success = {
            if (it.data.newUser) {
                // The welfare timestamp is saved only for new users, and the other branch leaves
                // any stored value unchanged.
                UserController.saveNewsUser(true)
                UserController.saveNewUserWelfareTime(it.data.timeStamp)
            } else {
                UserController.saveNewsUser(false)
            }
        })
    }
}
