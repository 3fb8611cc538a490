/*
 * Runs the crop-and-search flow for a photo question. A bitmap is written to a file path, the file
 * is uploaded through Uploader, and the returned access URL is handed to the view's OCR page.
 * Separate requests send an image URL to the API for positions or text and report back through
 * viewNotify. The loading dialog opened before upload is closed when the upload fails or when
 * either request completes.
 */
package com.elrelio.logic.module.question.constracts

import android.graphics.Bitmap
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.saveBitmap
import com.elneren.common.util.toastShort
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

class AIQAPhotoSearchCropPresenter(view: AIQAPhotoSearchCropView) : BaseRCPresenter<AIQAPhotoSearchCropView>(view) {

    /**
     * 1.保存图片
     * 2.上传图片
     * 3.跳转识别页面
     */
    fun saveBitmapAndUpload(bitmap: Bitmap, path: String) {
        launch {
            // Saved first, so the upload below reads the finished file at path.
            bitmap.saveBitmap(File(path))
            uploadImageOcrConvertPosition(path) {
                viewNotify { toOcrPage(it) }
            }
        }
    }

    fun uploadImageOcrConvertPosition(path: String, onSuccess: (String) -> Unit) {
        // With no attached view or activity nothing happens: no dialog, no upload and no callback.
        if (isViewAttached && mvpActivity != null) {
            viewNotify { showLoadingDialog() }
            // The random UUID keeps names distinct even when two uploads share the same server
            // time.
            val fileName = "${serverTime()}_${UUID.randomUUID()}.jpg"
            // 5: upload type for the image file
            Uploader.upload(mvpActivity!!, 5, path, fileName, null, object :
                CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                    // A null result becomes an empty string, so callers never get null. The
                    // one-argument call resolves to the function parameter, not this override.
                    onSuccess(result?.accessUrl ?: "")
                }

                override fun onFail(
                    request: CosXmlRequest?,
                    exception: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    // On failure the dialog is closed and the user is told; onSuccess is never
                    // called.
                    viewNotify {
                        hideLoadingDialog()
                        toastShort(R.string.user_header_upload_fail)
                    }
                    printErrorLog("upload noteReq img fail: ${exception?.message}")
                }
            }, null)
        }
    }


    fun ocrConvertPosition(imageUrl: String) {
        request(
            call = {
                ApiClient.retrofit().ocrConvertPosition(imageUrl)
            },
            success = {
                viewNotify {
                    // The crop view appears on success and on error, so the user can always go on
                    // cropping.
                    showCropView()
                    ocrConvertPosition(it.data)
                }
            },
            error = {
                viewNotify {
                    showCropView()
                }
            },
            finish = {
                viewNotify { hideLoadingDialog() }
            },
            loading = false
        )
    }

    /**
     * On success only the original photoUrl is passed on, not the recognised text.
     */
    private fun ocrConvertText(photoUrl: String) {
        request(
            call = {
                ApiClient.retrofit().ocrConvertText(photoUrl)
            },
            success = {
                viewNotify { toOcrPage(photoUrl) }
            },
            error = {
                viewNotify {
                    // On error the user sees a failure dialog instead of moving to the OCR page.
                    showFailedDialog()
                }
            },
            finish = {
                viewNotify { hideLoadingDialog() }
            },
            loading = false
        )
    }
}
