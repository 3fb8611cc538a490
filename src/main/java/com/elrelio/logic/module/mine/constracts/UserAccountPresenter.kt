/*
 * Drives an account-binding screen. It loads the cached user profile, sends its QQ and WeChat
 * binding flags and phone number to the view, and starts third-party sign-in to bind an account.
 * loadSession or initProfile must run first, because wechat, qq and bind all read the profile
 * field. A successful sign-in builds a BindReq and hands it to bind. bind then sends the request,
 * marks the account as bound, stores the returned token, and closes the screen through the uiScope
 * block.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.toBoolean
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.auth.AuthHelper
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.BindReq
import com.elrelio.service_lib.api.bean.BindResp
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient

class UserAccountPresenter(view: UserAccountView) :
    BaseRCPresenter<UserAccountView>(view) {

    /**
     * Cached profile shared by every method here; bind sets its binding flags and token before
     * saving it back through UserController.
     */
    private var profile: Profile? = null

    /**
     * Reloads the profile, then sends the QQ flag, the WeChat flag and the phone number to the
     * view as three separate notifications.
     */
    fun loadSession() {
        profile = UserController.loadUserProfile()
        viewNotify {
            qqBinded(profile?.bindQQ?.toBoolean()!!)
        }
        viewNotify {
            wechatBinded(profile?.bindWeixin?.toBoolean()!!)
        }
        viewNotify {
            phone(profile?.mobile!!)
        }
    }

    fun initProfile(){
        profile = UserController.loadUserProfile()
    }

    fun wechat() {
        // Binding needs a phone number on the profile; without one, the user sees an alert and
        // this screen closes.
        if(profile?.mobile.isNullOrBlank()){
            toastShort(R.string.user_bind_phone_alert)
            viewNotify {
                finishActivity()
            }
            return
        }
        mvpActivity ?: return
        // An account that is already bound opens the unbind web page instead of starting sign-in.
        val isBindWeixin = profile?.bindWeixin?.toBoolean()!!
        if (isBindWeixin) {
            MbaRouter.routerWithUrl("https://agreement.app-vendor.example/app/unbind_account.html")
        } else {
            // The callbacks show the loading dialog, build a loginWay 3 request with the login app
            // id, then close the screen or hide the dialog; the last two switch to the UI thread
            // only while the view is attached.
            AuthHelper.wechat(
                mvpActivity!!,
                {
                    viewNotify {

                        showLoadingDialog()
                    }
                },
                { token, openid, unionid ->
                    val req = BindReq(
                        3,
                        profile!!.mobile,
                        null,
                        openid,
                        unionid,
                        token,
                        "1",
                        MbaBuildConfig.wechatAppIdForLogin()
                    )
                    bind(req)
                },
                {
                    if (isViewAttached) {
                        mvpActivity?.runOnUiThread {
                            viewNotify {
                                finishActivity()
                            }
                        }
                    }
                },
                {
                    if (isViewAttached) {
                        mvpActivity?.runOnUiThread {
                            viewNotify {
                                hideLoadingDialog()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Same flow as wechat, but with loginWay 4 and no app id; a missing phone only shows the toast
     * and keeps the screen open, and the third callback does nothing.
     */
    fun qq() {
        if(profile?.mobile.isNullOrBlank()){
            toastShort(R.string.user_bind_phone_alert)
            return
        }
        mvpActivity ?: return
        val isBindQQ = profile?.bindQQ?.toBoolean()!!
        if (isBindQQ) {
            MbaRouter.routerWithUrl("https://agreement.app-vendor.example/app/unbind_account.html")
        } else {
            AuthHelper.qq(mvpActivity!!, {
                viewNotify {
                    showLoadingDialog()
                }
            }, { token, openid, unionid ->
                val req = BindReq(
                    4,
                    profile!!.mobile,
                    null,
                    openid,
                    unionid,
                    token,
                    "1"
                )
                bind(req)
            }, {

            }, {
                if (isViewAttached) {
                    mvpActivity?.runOnUiThread {
                        viewNotify {
                            hideLoadingDialog()
                        }
                    }
                }
            })
        }
    }

    /**
     * On success, loginWay picks the flag to set, 4 for bindQQ and 3 for bindWeixin. The returned
     * token goes into both the profile and the session before UserController refreshes the
     * profile; errors are shown as a toast.
     */
    private fun bind(bindReq: BindReq) {
        request(
            { ApiClient.retrofit().bind("", bindReq) },
            { result: ComResp<BindResp> ->
                viewNotify {
                    toastShort(result.message)
                }
                if (bindReq.loginWay == 4) {
                    profile?.bindQQ = 1
                }

                if (bindReq.loginWay == 3) {
                    profile?.bindWeixin = 1
                }
                profile?.token = result.data.token
                UserController.saveUserProfile(profile!!)
                SessionController.saveSession(result.data.token)
                UserController.updateProfile()

            },
            { e ->
                e.toast()
            },
            finish = {
                if (isViewAttached) {
                    // The screen is closed on the UI thread, and only if the view is still
                    // attached.
                    mvpActivity?.runOnUiThread {
                        viewNotify {
                            finishActivity()
                        }
                    }
                }
            }
        )
    }

}
