/*
 * Loads one-on-one subjects and per-subject comment lists through the Retrofit API client and
 * passes them to the view. Each fetch is separate; its second lambda gets the response and calls
 * viewNotify to deliver the list.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SSBComment
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.client.ApiClient

class Major1V1ListPresenter(view: Major1V1ListView) : BaseRCPresenter<Major1V1ListView>(view) {

    fun fetch1V1Subject() {
        request<List<Subject>>({
            ApiClient.retrofit().ssb1v1Subject()
        }, {
            // An empty subject list is dropped, so the view keeps what it showed before.
            if(it.data.isNotEmpty()) {
                viewNotify {
                    provideSubject(it.data)
                }
            }
        })
    }

    fun fetch1V1CommentList(subjectId: Int?) {
        request<List<SSBComment>>({
            // A null subjectId is passed to the API call as it is.
            ApiClient.retrofit().ssb1v1CommentList(subjectId)
        }, {
            // Empty comment lists are ignored, so old rows stay on screen.
            if(it.data.isNotEmpty()) {
                viewNotify {
                    provideListData(it.data)
                }
            }
        })
    }

}
