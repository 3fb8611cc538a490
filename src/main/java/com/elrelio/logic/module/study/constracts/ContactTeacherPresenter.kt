/*
 * Fetches a teacher contact record and lets the user save its image to the gallery. teacherImg
 * looks the record up by role when one is set, otherwise by packageId, then keeps the returned
 * wechatUrl in img and passes the data to the view. saveImg reuses that stored URL, so it only
 * saves something after a fetch has succeeded. Both requests run without a loading indicator, and
 * failures are shown as toasts.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactTeacherPresenter(view: ContactTeacherView) : BaseRCPresenter<ContactTeacherView>(view) {

    /**
     * Used only when role is null or blank; it stays -1 unless it is set before teacherImg runs.
     */
    var packageId: Long = -1
    /**
     * Set only by a successful fetch; while it is null, saveImg shows an error toast instead of
     * saving.
     */
    private var img: String? = null

    fun teacherImg() {
        // A null or blank role falls back to the package lookup, so role "" with packageId 5 calls
        // contactTeacher(5).
        if (role.isNullOrBlank()) {
            request(
                { ApiClient.retrofit().contactTeacher(packageId) },
                {
                    img = it.data.wechatUrl
                    viewNotify {
                        teacherImg(it.data)
                    }
                },
                {
                    it.toast()
                },
                loading = false
            )
        } else {
            request(
                { ApiClient.retrofit().contactTeacher(role) },
                {
                    img = it.data.wechatUrl
                    viewNotify {
                        teacherImg(it.data)
                    }
                },
                {
                    it.toast()
                },
                loading = false
            )
        }
    }

    fun saveImg() {
        // Without an attached activity there is nothing to save into, so the call ends silently.
        mvpActivity ?: return
        img?.let {
            launch(Dispatchers.Default) {
                // Only a successful result notifies the view.
                mvpActivity!!.saveImgToGallery(it, toastOnSuccess = R.string.course_wechat_save_success).onSuccess {
                    viewNotify {
                        saveImageSuccess()
                    }
                }
            }
        } ?: toastLong(R.string.com_save_album_err)
    }

    /**
     * Read on each teacherImg call, so it must be set beforehand to choose the role lookup.
     */
    var role: String? = null
}
