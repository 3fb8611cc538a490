/*
 * Drives account cancellation in two steps. onSendVerCode asks the server to send a verification
 * code and, on success, calls the view's fetchCoded. onConfigCancelAccount submits the entered
 * code, and once the server accepts it, a logout sequence runs.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.toast
import com.elneren.common.util.toastLong
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.logic.module.login.GuestLogin
import com.elrelio.logic.module.login.launchGuestLogin
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.client.ApiClient

class VerificationAccountPresenter(view: VerificationAccountView) : BaseRCPresenter<VerificationAccountView>(view) {

   fun onSendVerCode() {
        request({
            ApiClient.retrofit().cancelAccountSendMsg()
        }, {
            // Debug builds show the returned data in a long toast.
            if (MbaBuildConfig.debug()) toastLong(it.data.toString())
            viewNotify { fetchCoded() }
        })
    }

    fun onConfigCancelAccount(authCode: String) {
        request({
            ApiClient.retrofit().configCancelAccount(authCode)
        }, {
            toast(R.string.cancel_account_success)
            // Failures show their own toast, and no logout happens.
            logout()
        }, { it.toast() })
    }

    private fun logout() {
        // Downloads are paused before the logout request, so they stay paused even if that request
        // fails.
        MbaDownloadManager.get().pauseTaskAll()
        request({
            ApiClient.retrofit().logout()
        }, {
            // Teardown runs only after logout succeeds: floating live window, IM, session, then
            // guest login and a bus event.
            if (FastLiveFloat.isShow()) {
                FastLiveFloat.overallRelease()
            }
            ImHelper.logoutIm()
            SessionController.logout()
            launchGuestLogin(mvpActivity, GuestLogin.GUEST_LOGIN_CLEAR_JUMP_PHONE, {})
            postEvent(BusEvent(BusEvent.EVENT_LOGIN_OUT))
        }, {
            it.toast()
        })
    }
}
