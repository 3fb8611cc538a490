/*
 * Serves the "mine" screen. It reads the stored user profile but hands it to the view only while a
 * session is logged in. It also fetches the WeChat customer-service link once and caches it, so
 * later jumps route straight to it.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient

class GKMinePresenter(view: GKMineView) : BaseRCPresenter<GKMineView>(view) {
    var userProfile: Profile? = null ; private set
    /**
     * Stays null until the first getWechatConsult response stores it, so jumpWechatCustomer must
     * fetch the link before it can route.
     */
    private var wxCustomerUrl: String? = null

    //加载用户信息
    fun loadUsrProfile() {
        userProfile = UserController.loadUserProfile()
        if (SessionController.isLogin()) {
            viewNotify { provideUsrProfile(userProfile!!) }
        } else {
            // The profile is still kept in userProfile, but a logged-out user is shown none.
            viewNotify { provideUsrProfile(null)  }
        }
    }

    /**
     * 获取微信客服链接
     */
    fun getWechatConsult(isJump: Boolean = false) {
        request({ ApiClient.retrofit().wechatConsult() }, {
            wxCustomerUrl = it.data.wxCustomerServiceUrl
            if (isJump){
                jumpWechatCustomer()
            }
        })
    }

    /**
     * 跳转微信客服
     */
    fun jumpWechatCustomer() {
        // With no cached link, this requests one with isJump true. The response handler stores the
        // link and then calls back here to route.
        if (wxCustomerUrl == null) { getWechatConsult(true); return }
        MbaRouter.routerWithUrl(wxCustomerUrl!!)
    }
}
