/*
 * Runs the login flow: the inner Api fills authorReq with one login-way payload, and auth() sends
 * it. On success the flow either hands off to phone binding or saves the session token, then
 * refreshes the profile, loads system config and signals login success. All calls share one
 * httpRequest, and the loading flag is passed along so the last step of each branch hides the
 * indicator. Callers must build authorReq through Api before auth(), or auth() does nothing.
 */
package com.elrelio.logic.module.login

import com.elneren.common.util.CommonUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.eventreport.umeng.MBA_Login
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.service_lib.api.bean.AuthorReq
import com.elrelio.service_lib.client.ApiClient

class LoginViewModel {

    /**
     * One request helper shared by the author, sysConfig and newUserInfo calls.
     */
    private val httpRequest = HttpRequest.create()

    /**
     * Created on first use by build or get and reused afterwards.
     */
    private var api: Api? = null
    /**
     * Each Api builder replaces this value, and loadSysConfig later reads its loginWay, using -1
     * when it is null.
     */
    var authorReq: AuthorReq? = null

    fun build(): Api {
        if (api == null) {
            api = Api()
        }
        return api!!
    }


    /**
     * Does nothing while authorReq is null.
     */
    fun auth(isLoading: Boolean = isShowLoading) {
        authorReq?.apply { request(this, isLoading) }
    }

    /**
     * The handlers use this parameter, not the field, so they report the login way of the request
     * actually sent even if a builder replaces authorReq meanwhile.
     */
    private fun request(authorReq: AuthorReq, loading: Boolean) {
        httpRequest.request(
            call = {
                ApiClient.retrofit().author(authorReq)
            },
            init = {
                onStart = {
                    if (loading) {
                        onShowLoading()
                    }
                }

                onSuccess = { response ->
                    SessionController.saveNavNewBieGuidePage(response.data.newerPredFlag)
                    SessionController.registerGiftDialog = response.data.registerGiftDialog
                    // A forced binding skips saving the session and loading the profile, so
                    // loading is hidden here because no later step will hide it.
                    if (response.data.bindMobileForce) {
                        onBindPhone(response.data.token, authorReq.loginWay)
                        if (loading) {
                            onHideLoading()
                        }
                    } else {
                        // Loading stays visible through userProfile and loadSysConfig, whose
                        // onFinish hides it.
                        SessionController.saveSession(response.data.token)
                        userProfile(loading)
                        // Way 5 is the value the guest builders set, so guest logins report no
                        // success event, while failures are reported for every way.
                        if (authorReq.loginWay != 5) {
                            MBA_Login.reportLoginSuccess(authorReq.loginWay, response.data.isRegister)
                        }
                    }
                }

                onError = { it ->
                    onLoginError(authorReq.loginWay)
                    if (loading) {
                        onHideLoading()
                    }
                    MBA_Login.reportLoginFailure(authorReq.loginWay, (it.message ?: ""))
                }
            }
        )
    }


    /**
     * 获取用户信息
     */
    fun userProfile(loading: Boolean) {
        // Both success branches load config and log into IM, and only a non-empty mobile also
        // calls SessionController.login(). On failure the message is toasted and loading hidden,
        // so loadSysConfig never runs.
        UserController.updateProfile(null, null, {
            if (it.mobile.isEmpty()) {
                loadSysConfig(loading)
            } else {
                SessionController.login()
                loadSysConfig(loading)
            }
            ImHelper.loginIm()
        }, {
            it.toast()
            if (loading) {
                onHideLoading()
            }
        })
    }

    /**
     * 加载配置文件
     */
    private fun loadSysConfig(loading: Boolean) {
        httpRequest.request(
            call = {
                ApiClient.retrofit().sysConfig()
            },
            init = {
                onSuccess = {
                    SessionController.saveConfig(it.data)
                    onLoginSuccess(authorReq?.loginWay ?: -1)
                }

                onError = {
                    // Any error except code -2 still reports login success with the config left
                    // unsaved. With -2 no success is signalled, but onFinish still hides loading.
                    if (it.code != -2) {
                        onLoginSuccess(authorReq?.loginWay ?: -1)
                    }
                }

                onFinish = {
                    // Runs after success or error and ends the loading started in auth.
                    if (loading) {
                        onHideLoading()
                    }
                }
            }
        )
    }

    /**
     * 获取新人福利时间戳
     */
    fun fetchNewUserInfo() {
        httpRequest.request(
            call = { ApiClient.retrofit().newUserInfo() },
            init = {
                onSuccess = {
                    // The timestamp is saved only for new users, and a false flag leaves any
                    // earlier timestamp untouched.
                    if (it.data.newUser) {
                        UserController.saveNewsUser(true)
                        UserController.saveNewUserWelfareTime(it.data.timeStamp)
                    } else {
                        UserController.saveNewsUser(false)
                    }
                }
            }
        )
    }


    /**
     * Like build, but also stores the callback, and both return the same Api instance.
     */
    fun get(callBack: OnLoginCallBack): Api {
        onLoginCallBack = callBack
        if (api == null) {
            api = Api()
        }
        return api!!
    }

    /**
     * Each builder returns the enclosing view model, so get(cb).buildQQAuthor(...).auth() builds
     * the request and then sends it.
     */
    inner class Api {

        fun buildQQAuthor(
            token: String,
            openId: String,
            unionId: String
        ) = this@LoginViewModel.apply {
            // QQ payload with loginWay 4.
            authorReq = AuthorReq(
                loginWay = 4,
                accessToken = token,
                openId = openId,
                unionId = unionId,
                sync = "1",
                deviceId = CommonUtils.encryptDeviceId()
            )
        }

        fun buildWechatAuthor(
            token: String,
            openId: String,
            unionId: String
        ) = this@LoginViewModel.apply {
            // Same fields as the QQ payload, but with loginWay 3 and an added wechatAppId.
            authorReq = AuthorReq(
                loginWay = 3,
                accessToken = token,
                openId = openId,
                unionId = unionId,
                sync = "1",
                deviceId = CommonUtils.encryptDeviceId(),
                wechatAppId = MbaBuildConfig.wechatAppIdForLogin()
            )
        }

        /**
         * Way 6 sends verifyId together with the token.
         */
        fun buildOneKeyAuthor(token: String, verifyId: String) = this@LoginViewModel.apply {
            authorReq = AuthorReq(
                loginWay = 6,
                sync = "1",
                verifyId = verifyId,
                accessToken = token,
                deviceId = CommonUtils.encryptDeviceId()
            )
        }

        fun buildGuestAuthor() = this@LoginViewModel.apply {
            // The guest payload uses the encrypted device id as access token and mbaDeviceId as
            // openId, so no third-party credential is needed.
            authorReq = AuthorReq(
                loginWay = 5,
                accessToken = CommonUtils.encryptDeviceId(),
                openId = CommonUtils.mbaDeviceId(),
                sync = "1",
                deviceId = CommonUtils.encryptDeviceId()
            )
        }

        fun buildNewGuestAuthor() = this@LoginViewModel.apply {
            // Same as buildGuestAuthor, plus the isY30NewGuestLdgWay flag.
            authorReq = AuthorReq(
                loginWay = 5,
                accessToken = CommonUtils.encryptDeviceId(),
                openId = CommonUtils.mbaDeviceId(),
                sync = "1",
                deviceId = CommonUtils.encryptDeviceId(),
                isY30NewGuestLdgWay = true
            )
        }

        fun buildPhoneAuthor(
            authCode: String,
            mobile: String
        ) = this@LoginViewModel.apply {
            // Way 2: the mobile passes through formatPhoneRegion first, while authCode is sent
            // unchanged.
            authorReq = AuthorReq(
                loginWay = 2,
                mobile = CommonUtils.formatPhoneRegion(mobile),
                authCode = authCode,
                sync = "1",
                deviceId = CommonUtils.encryptDeviceId()
            )
        }
    }
}
