/*
 * Loads a question's correction result for the view and keeps its task id, which the consult flow
 * later attaches when it exchanges a clue for a link inside the mini program callback.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class CorrectResultPresenter(view: CorrectResultView) : BaseRCPresenter<CorrectResultView>(view) {

    /**
     * Set only by a successful result load, and 0 if the response has no task id; fetchWechatUrl
     * sends 0 if it is called before that load.
     */
    private var pgTaskId: Int = 0
    private var subjectName: String? = null

    fun correctResult(pgTaskId: Int, quesId: Int) {
        request({
            ApiClient.retrofit().correctQuesResult(pgTaskId, quesId)
        }, success = { resp ->
            subjectName = resp.data.ques?.subjectName
            this.pgTaskId = resp.data.pgTaskId ?: 0
            viewNotify { correctResult(resp.data) }
        })
    }

    // Fetches the CRM WeChat key, then exchanges it for the consult link when the mini program asks for it
    fun fetchWechatUrl() {
        request({
            ApiClient.retrofit().getCrmWechatKey(994)
        }, success = { req ->
            req.data?.let { channelCode ->
                ClueUtils.jumpConsultMiniProgram(channelCode, null, "correct_home") { crmKey, onConfirm ->
                    val crmClueBean = CrmClue.WRITING_CORRECT.buildCrmClueBean(crmKey, 994, pgTaskId)
                    // Both outcomes answer onConfirm: the link on success, null on failure.
                    request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(crmClueBean)
                    }, success = { detail ->
                        onConfirm(detail.data)
                    }, error = {
                        onConfirm(null)
                    })
                }
            }
        })
    }
}
