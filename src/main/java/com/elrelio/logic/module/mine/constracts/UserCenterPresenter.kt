/*
 * Shows and edits the signed-in user's profile for UserCenterView. Profiles come from
 * UserController's cache first, then from the server. An avatar upload through Uploader yields an
 * access URL, which saveProfile patches to the server, caches and shows. All view calls go through
 * viewNotify, and upload callbacks move to the UI thread before touching the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

class UserCenterPresenter(view: UserCenterView): BaseRCPresenter<UserCenterView>(view) {

    var userProfile: Profile? = null
        private set

    /**
     * Renders twice: first the cached profile at once, then the server copy, but only from
     * updateProfile's success callback.
     */
    fun userProfile() {
        val profile = UserController.loadUserProfile()
        userProfile = profile
        viewNotify { profileLoaded(profile) }

        UserController.updateProfile(success = {
            userProfile = it
            viewNotify { profileLoaded(it) }
        })
    }

    fun uploadHeader(headerPath: String) {
        // The upload needs the activity, so without one nothing is shown or sent.
        if (mvpActivity == null) {
            return
        }
        viewNotify { showLoadingDialog() }
        // The object name comes from server time, so a serverTime() of 12345 gives 12345.jpg.
        val path = "${serverTime()}.jpg"
        Uploader.upload(mvpActivity!!,
                1,
                headerPath,
                path,
                cosXmlProgressListener = null,
                cosXmlResultListener = object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                        mvpActivity?.runOnUiThread {
                            viewNotify { hideLoadingDialog() }
                            result?.let {
                                // Edits a fresh load of the cache rather than userProfile, then
                                // hands it to saveProfile below.
                                with(UserController.loadUserProfile()) {
                                    profile.avatar = it.accessUrl
                                    saveProfile(this)
                                }
                            }
                        }
                    }

                    override fun onFail(
                        request: CosXmlRequest,
                        exception: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                        mvpActivity?.runOnUiThread {
                            viewNotify { toastShort(R.string.user_header_upload_fail) }
                            viewNotify { hideLoadingDialog() }
                        }
                        // Logs only the client exception's message; serviceException is not read.
                        printErrorLog("upload header fail: ${exception?.message}")
                    }
                },
                null)
    }

    fun saveProfile(profile: Profile) {
        // On success the edited profile is cached and shown; on failure the view is reset to the
        // unchanged cached profile.
        request({ ApiClient.retrofit().patchProfile(profile.profile) }, {
            viewNotify { toastShort(R.string.com_update_success) }
            UserController.saveUserProfile(profile)
            viewNotify { profileLoaded(profile) }
        }, {
            viewNotify { profileLoaded(UserController.loadUserProfile()) }
        })
    }

    fun refreshProfile() {
        // Reads only the local cache, with no network call; nothing is shown when it returns null.
        userProfile = UserController.loadUserProfile()
        userProfile?.let { viewNotify { profileLoaded(it) } }
    }
}
