/*
 * Changes the nickname by writing it into the loaded profile and sending that profile to the
 * server. On success it saves the profile locally and notifies the view; on failure it puts the
 * old name back and passes the error message to the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort

class UserNameModifyPresenter(view: UserNameModifyView) : BaseRCPresenter<UserNameModifyView>(view) {

    //修改昵称
    fun saveNickName(stringExtra: String?) {
        val sysUser = UserController.loadUserProfile()
        val oldName = sysUser.profile.nickname
        // A null argument throws here, before any request is sent.
        sysUser.profile.nickname = stringExtra!!
        request({
            ApiClient.retrofit().patchProfile(sysUser.profile)
        }, {
            viewNotify { toastShort(R.string.com_update_success) }
            UserController.saveUserProfile(sysUser)
            viewNotify { updateNickSuccess() }
        }, {
            sysUser.profile.nickname = oldName
            viewNotify { updateNickErr(it.message ?: "") }
        })
    }
}
