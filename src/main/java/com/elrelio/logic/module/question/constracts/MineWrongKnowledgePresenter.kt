/*
 * Loads the user's wrong-knowledge data for subjectId and passes it to the view.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MineWrongKnowledgePresenter(view: MineWrongKnowledgeView) : BaseRCPresenter<MineWrongKnowledgeView>(view) {

    var subjectId: String = ""

    /**
     * Unlike MineQuesPrintPresenter, this sends the request even when subjectId is empty.
     */
    fun loadWrongKnowledge(){
        request({
            ApiClient.retrofit().mineWrongKnowledge(subjectId)
        }, {
            viewNotify { provideMineWrongKnowledge(it.data) }
        }, {
            // errors are ignored here
        })
    }
}
