/*
 * Gathers feedback fields the view sets, checks the optional phone number, uploads any attached
 * images, then posts everything in one request. Callers fill the public fields before calling
 * submitFeedback. With images, submit runs only after every upload succeeds and their URLs are
 * joined into feedImgList. Results reach FeedbackView through viewNotify as submitSuc, submitError
 * or toasts.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.isMobileSimple
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import java.util.UUID

class FeedbackPresenter(view: FeedbackView) : BaseRCPresenter<FeedbackView>(view) {
    var historyId: Int = 0
    var quesId: Int = 0
    var ratingProgress: Float = 0.0f
    var feedType: String = "1"
    var feedContent: String = ""
    var mobile: String = ""
    /**
     * Holds the image URLs joined with semicolons; it is cleared when no images are attached, and
     * the upload success path fills it.
     */
    private var feedImgList: String = ""

    private fun submit() {
        val map = hashMapOf<String, Any?>(
            "feedType" to feedType, "feedContent" to feedContent, "feedImgList" to feedImgList,
            "mobile" to mobile, "starLevel" to ratingProgress, "quesId" to quesId, "historyId" to historyId
        )
        request({ ApiClient.retrofit().submitFeedback(map) },
                { viewNotify { hideLoadingDialog(); submitSuc() } },
                {
                    printErrorLog("submitFeedback", it.throwable?.message)
                    viewNotify { submitError() }
                },
                loading = true)
    }

    fun submitFeedback(imgUris: List<String>?) {
        // An empty number is allowed. A non-empty number must pass isMobileSimple, or the request
        // never starts and the button is given back.
        if (mobile.isNotEmpty() && !mobile.isMobileSimple()) {
            viewNotify { submitError(); toastShort(R.string.mine_feedback_phone_format_err) }
            return
        }
        if (imgUris.isNullOrEmpty()) {
            feedImgList = ""
            submit()
        } else {
            viewNotify { showLoadingDialog() }
            // With two images, sucCallback receives two URLs, and feedImgList becomes "url1;url2"
            // before submit sends it.
            uploadFeedbackImg(imgUris, {
                viewNotify { toastShort(R.string.mine_feedback_upload_err); hideLoadingDialog() }
            }, { it ->
                feedImgList = it.joinToString(";")
                submit()
            })
        }
    }

    private fun uploadFeedbackImg(imgPathString: List<String>, errCallback: () -> Unit, sucCallback: (List<String>) -> Unit) {
        if (mvpActivity == null) return
        val remotePath = mutableListOf<String>()
        imgPathString.forEach {
            // Each file is named from server time plus a random UUID, so images uploaded in the
            // same call get different names.
            val remoteFilename = "${serverTime()}_${UUID.randomUUID()}.jpg"
            Uploader.upload(mvpActivity!!, 2, it, remoteFilename, null, object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                    // The list grows by one per successful callback, in completion order. Success
                    // fires once its size equals the number of input paths.
                    remotePath.add(result?.accessUrl ?: "")
                    //全部图片上传结束
                    if (remotePath.size == imgPathString.size) sucCallback(remotePath)
                }

                override fun onFail(request: CosXmlRequest?, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                    printErrorLog("uploadFeedback img fail", exception?.message)
                    errCallback()
                }
            }, null)
        }
    }

    fun loadUserProfile() {
        viewNotify { provideUserId(UserController.loadUserProfile().profile.userid) }
    }
}
