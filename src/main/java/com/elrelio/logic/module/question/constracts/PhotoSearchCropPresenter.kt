/*
 * Turns a cropped image into OCR text for one subject. The bitmap is written to the given path and
 * recycled, then that file is uploaded to object storage under a generated name. On a successful
 * upload, the returned access URL and subject id go to the text-conversion API, and the joined
 * text plus the local path reach the view. A loading dialog spans both the upload and the request,
 * and a failure in either step shows a toast.
 */
package com.elrelio.logic.module.question.constracts

import android.graphics.Bitmap
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elneren.common.util.saveBitmap
import com.elneren.common.util.toastShort
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

class PhotoSearchCropPresenter(view: PhotoSearchCropView) : BaseRCPresenter<PhotoSearchCropView>(view) {
    /**
     * The bitmap is recycled once it is saved, so callers must not draw or reuse it after this
     * call.
     */
    fun saveCroppedBitmap(bitmap: Bitmap, path: String, subjectId: Int) {
        launch {
            val saved = bitmap.saveBitmap(File(path))
            bitmap.recycle()
            if (saved.isFailure) {
                printErrorLog("save cropped bitmap fail: ${saved.exceptionOrNull()?.message}")
                viewNotify { toastShort(R.string.picture_discern_fail) }
                return@launch
            }
            startOCR(path, subjectId)
        }
    }
    fun startOCR(path: String, subjectId: Int) {
        // When the view is detached or there is no activity, nothing happens: no dialog, upload or
        // callback.
        if (isViewAttached && mvpActivity != null) {
            viewNotify { showLoadingDialog() }
            // Prefixing the server time to a random UUID keeps names unique even when two uploads
            // start at the same moment.
            val cosPath = "${serverTime()}_${UUID.randomUUID()}.jpg"
            // 5 is the upload type used for OCR images
            Uploader.upload(mvpActivity!!, 5, path, cosPath, null, object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                    request({
                        // A null upload result sends an empty URL rather than skipping the
                        // request.
                        ApiClient.retrofit().ocrConvertText(result?.accessUrl ?: "", subjectId)
                    }, {
                        // Text pieces are concatenated with no separator, e.g. ["ab", "cd"]
                        // becomes "abcd".
                        viewNotify { ocrSuccess(it.data.joinToString(""), path) }
                    }, {
                        viewNotify { toastShort(R.string.picture_discern_fail) }
                    }, finish = {
                        viewNotify { hideLoadingDialog() }
                    })
                }

                override fun onFail(request: CosXmlRequest, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                    viewNotify {
                        hideLoadingDialog()
                        toastShort(R.string.user_header_upload_fail)
                    }
                    printErrorLog("upload noteReq img fail: ${exception?.message}")
                }
            }, null)
        }
    }
}
