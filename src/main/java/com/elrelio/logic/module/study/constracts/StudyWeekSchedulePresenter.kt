/*
 * Resolves a week-schedule image URL for a date, downloads the image with Glide on the IO
 * dispatcher and caches its local path, then tells the view to render it. The view reads the path
 * through getImgFilePath and can later call saveImage to copy the file to the gallery. saveImage
 * does nothing until a download attempt has set the path.
 */
package com.elrelio.logic.module.study.constracts

import com.bumptech.glide.Glide
import com.elneren.common.util.saveImgToGallery
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StudyWeekSchedulePresenter(view: StudyWeekScheduleView) :
    BaseRCPresenter<StudyWeekScheduleView>(view) {

    private var imgFilePath: String? = null

    fun weekScheduleTable(date: String) {
        viewNotify { showLoadingDialog() }
        // A failed request only hides the loading dialog.
        request(
            call = {
                ApiClient.retrofit().weekScheduleTable(date)
            },
            success = { resp: ComResp<String> ->
                createBitmap(resp.data)
            },
            error = { _: HttpError ->
                viewNotify { hideLoadingDialog() }
            }
        )
    }

    private fun createBitmap(url: String) {
        launch(Dispatchers.IO) {
            val activity = mvpActivity ?: return@launch
            // submit().get() blocks this IO coroutine until the download finishes, and runCatching
            // turns any exception into null.
            imgFilePath = runCatching {
                Glide.with(activity).downloadOnly().load(url)
                    .submit().get().absolutePath
            }.getOrNull()
            // An empty string separates a failed attempt from the null that means no attempt has
            // been made yet.
            if (imgFilePath == null) {
                viewNotify { hideLoadingDialog() }
                imgFilePath = ""
            }
            viewNotifyMain { weekScheduleTable() }
        }
    }

    fun saveImage() {
        launch(Dispatchers.IO) {
            val path = imgFilePath ?: return@launch
            val activity = mvpActivity ?: return@launch
            activity.saveImgToGallery(path, toastOnSuccess = 0, toastOnFailure = 0)
        }
    }

    fun getImgFilePath(): String? {
        return imgFilePath
    }

}
