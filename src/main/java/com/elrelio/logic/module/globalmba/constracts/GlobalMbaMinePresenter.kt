/*
 * Backs a "mine" screen with the user profile and a WeChat consult jump. loadUsrProfile reads the
 * stored profile and hands it to the view only when a session is logged in. jumpWechatCustomer
 * needs a consult CRM key. When that key is missing, it fetches it through getWechatConsult(true),
 * which stores the key and re-enters the jump. The jump itself turns each CRM key into a URL
 * through the exchange request and returns that URL to the caller-supplied callback.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient

class GlobalMbaMinePresenter(view: GlobalMbaMineView) :
    BaseRCPresenter<GlobalMbaMineView>(view) {

    /**
     * Cached after the first successful getWechatConsult and reused by every later jump without
     * refetching.
     */
    private var mlkWxConsultCrmKey: String? = null

    var userProfile: Profile? = null
        private set

    fun loadUsrProfile() {
        userProfile = UserController.loadUserProfile()
        // A logged-out user gets null even if a stored profile was loaded.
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

    fun jumpWechatCustomer() {
        // Without the key, the jump is deferred: it resumes only after the fetch succeeds, because
        // a failed fetch leaves the key null.
        if (mlkWxConsultCrmKey == null) {
            getWechatConsult(true)
            return
        }
        ClueUtils.jumpConsultMiniProgram(
            mlkWxConsultCrmKey,
            null,
            "mine_global_consult"
        ) { crmKey, callback ->
            val bean = CrmClue.MINE_GLOBAL_CONSULT.buildCrmClueBean(crmKey)
            request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean) }, {
                callback(it.data)
            }, {
                // On failure the callback still fires with null, so the waiting side is always
                // answered.
                callback(null)
            })
        }
    }

    fun getWechatConsult(isJump: Boolean = false) {
        request({ ApiClient.retrofit().wechatConsult() }, {
            mlkWxConsultCrmKey = it.data.mlkWxConsultCrmKey
            // isJump is true only on the deferred path from jumpWechatCustomer, so a plain
            // prefetch never triggers navigation.
            if (isJump) {
                jumpWechatCustomer()
            }
        }, loading = true)
    }


}
