/*
 * Presenter for OCR search result questions, delivering its results to an OCRResultQuesView.
 */
package com.elrelio.logic.module.question.v2.search

import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CollectReq
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OCRResultQuesPresenter(view: OCRResultQuesView) : BaseRCPresenter<OCRResultQuesView>(view) {
    fun fetchQuesDetail(index: Int?) = launch(Dispatchers.IO) {
        index?: return@launch
    }

    fun quesChildDetail(index: Int?, parentId: Int?, size: Int?){
        index?: return
        size?: return
        parentId?: return
    }

    fun quesVideoHaveBuy(index: Int?){
        index?: return
    }

    fun collectQues(id: Int) {
        // Sends a collect request for the question id. On success, the view receives the id with
        // the server's collect flag. On failure, the error is shown as a toast.
        request(
            { ApiClient.retrofit().collectQues(CollectReq(id)) },
            { viewNotify { provideCollect(id, it.data.collect) } },
            { it.toast() }
        )
    }

    private val multiTabTextIds = arrayListOf(R.string.correct_ques, R.string.correct_ques_num, R.string.correct_answer, R.string.ques_resolve)
    private val singleTabTextIds = arrayListOf(R.string.correct_ques, R.string.correct_answer, R.string.ques_resolve)
}
