/*
 * Feedback presenter that fetches the feedback type list into the view and submits a feedback
 * entry for the current quesId, toasting and closing the activity once the submit request's result
 * handler runs.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class QuesFeedBackPresenter(view: QuesFeedBackView) : BaseRCPresenter<QuesFeedBackView>(view) {
    var quesId = ""//问题id

    fun submitFeedBack(feedContent: String, errorType: String) {
        // Submission is silently skipped while quesId is still empty, so it must be set before
        // calling.
        if (quesId.isNotEmpty()) {
            val hashMap = hashMapOf("quesId" to quesId, "content" to feedContent, "errorType" to errorType)
            request(
                { ApiClient.retrofit().quesFeedback(hashMap) },
                {
                    viewNotify {
                        toastShort(R.string.ques_feed_back_success_tip)
                        // mvpActivity is null-checked, so finishing is skipped if the screen is
                        // already gone.
                        mvpActivity?.finish()
                    }
                }
            )
        }
    }

    fun quesTypeList() {
        request(
            { ApiClient.retrofit().feedBackType() },
            { baseResp ->
                viewNotify {
                    quesTypeData(baseResp.data)
                }
            }
        )
    }
}
