/*
 * Pushes user, config, reminder-dot and AI-correction data to a MineView and caches a WeChat
 * customer-service URL. Profile and login state come from UserController and SessionController;
 * network calls go through request and results reach the view through viewNotify. A per-user flag
 * in SPUtils, keyed by the profile's user id, records a reminder click: putReminderTag writes it
 * and then runs checkReminderPoint, which reads it back.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.SPUtils
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MinePresenter(view: MineView) : BaseRCPresenter<MineView>(view) {

    var userProfile: Profile? = null
        private set
    private var wxCustomerUrl: String? = null

    fun loadUsrProfile() {
        userProfile = UserController.loadUserProfile()
        // A logged-out user gets null even though a profile was just loaded; the logged-in branch
        // assumes the loaded profile is non-null.
        if (SessionController.isLogin()) {
            viewNotify {
                provideUsrProfile(userProfile!!)
            }
        } else {
            viewNotify {
                provideUsrProfile(null)
            }
        }
    }

    fun loadSysConfig() {
        viewNotify {
            provideSysConfig(SessionController.loadConfig())
        }
    }

    /***
     * 检查提醒红点是否被点击过了
     */
    fun checkReminderPoint() {
        launch(Dispatchers.IO) {
            // The view is only told to remove the dot when the stored flag is true; otherwise
            // nothing is sent.
            if (SPUtils.instance.getBoolean(
                    SPKeys.createKeyUserId(
                        UserController.loadUserProfile().profile.userid,
                        "mine_reminder_click"
                    )
                )
            ) {
                viewNotifyMain {
                    removeReminderPoint()
                }
            }
        }
    }

    /***
     * 记录提醒红点点击入口
     */
    fun putReminderTag() {
        launch(Dispatchers.IO) {
            SPUtils.instance.put(
                SPKeys.createKeyUserId(
                    UserController.loadUserProfile().profile.userid,
                    "mine_reminder_click"
                ), true
            )
            // Rechecking right after the write makes the dot disappear in the same call.
            checkReminderPoint()
        }
    }

    /**
     * 获取微信客服链接
     */
    fun getWechatConsult(isJump: Boolean = false) {
        request({ ApiClient.retrofit().wechatConsult() }, { resp ->
            wxCustomerUrl = resp.data.wxCustomerServiceUrl
            //跳转客服
            if (isJump) jumpWechatCustomer()
        }, loading = false)
    }

    /**
     * 跳转微信客服
     */
    fun jumpWechatCustomer() {
        // With no cached URL, this fetches it with isJump set, and that success callback calls
        // back here to route.
        if (wxCustomerUrl == null) {
            getWechatConsult(true)
            return
        }
        MbaRouter.routerWithUrl(wxCustomerUrl!!)
    }


    /**
     * 刷新AI批改剩余次数
     */
    fun refreshAISurplusCount() {
        val isLogin = SessionController.isLogin()
        if (isLogin) {
            request({ ApiClient.retrofit().getAICorrectionCount() }, { resp ->
                viewNotify {
                    provideAISurplusCount(resp.data.remainCnt)
                }
            })
        }
        // Logged-out users get 0 without any request.
        if (!isLogin) {
            viewNotify {
                provideAISurplusCount(0)
            }
        }
    }

}
