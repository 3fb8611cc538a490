/*
 * Requests the correction result for one question within a correction task and passes the
 * response's data to the view's quesResult callback.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class QuestionsPresenter(view: QuestionsView):BaseRCPresenter<QuestionsView>(view){
    fun quesResult(pgTaskId:Int, quesId:Int){
        request({ApiClient.retrofit().correctQuesResult(pgTaskId,quesId)},{
            viewNotify { quesResult(it.data) }
        })
    }
}
