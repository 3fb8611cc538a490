/*
 * Submits photographed question images with a subject id and tells the view when the server
 * accepts them.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class AIWriteCheckPhotoPresenter(view: AIWriteCheckPhotoView) :
    BaseRCPresenter<AIWriteCheckPhotoView>(view) {

    fun uploadQues(imageList: List<String>, subjectId: Int) {
        request({
            ApiClient.retrofit().uploadQues(
                mapOf(
                    "imageList" to imageList,
                    "subjectId" to subjectId
                )
            )
        }, {
            // A false result ends silently, because the view is notified only when the returned
            // flag is true.
            if (it.data) {
                viewNotify { uploadQuesSuccess() }
            }
        })
    }
}
