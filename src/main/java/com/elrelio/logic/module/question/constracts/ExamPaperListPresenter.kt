/*
 * Fetches the store sort-type list and hands it to the view; on failure, the error's toast() is
 * called.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class ExamPaperListPresenter(view: ExamPaperListView): BaseRCPresenter<ExamPaperListView>(view) {
    fun sortTypeList(){
        request({
            ApiClient.retrofit().storeTypeList()
        },{
            // Only the response's data list reaches the view.
            viewNotify { provideSortType(it.data) }
        }, {
            it.toast()
        })
    }
}
