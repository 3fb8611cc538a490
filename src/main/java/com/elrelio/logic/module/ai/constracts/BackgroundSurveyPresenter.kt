/*
 * Drives a background survey screen: loading first asks the server for the last submitted record
 * for a history id. If one exists, the view is asked to offer importing it; otherwise a fresh
 * survey is fetched and shown. Either path stores the survey in aiBackgroundSurvey, and submission
 * later sends that object whole once every question is answered.
 */
package com.elrelio.logic.module.ai.constracts

import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey
import com.elrelio.service_lib.client.ApiClient

class BackgroundSurveyPresenter(view: BackgroundSurveyView) : BaseRCPresenter<BackgroundSurveyView>(view) {

    /**
     * Chooses the bus event posted after a successful submit: 1 posts 148 with the history id, 2
     * posts 149, and any other value posts none.
     */
    var fromType = 0
    private var historyId = 0

    private var aiBackgroundSurvey: AIBackgroundSurvey? = null

    fun loadSurveyQuestionList(historyId: Int) {
        this.historyId = historyId
        request({
            ApiClient.retrofit().getLastChoiceSurveyRecord(historyId.toLong())
        }, {
            if (it.data == null) {
                getChoiceSurvey(historyId)
            }else {
                aiBackgroundSurvey = it.data
                // The record is kept but not shown yet; importQuestionList later passes its
                // questions to the view with isImport true.
                viewNotify { showImportDialog() }
            }
        })
    }

    fun importQuestionList() {
        aiBackgroundSurvey?.let { data ->
            viewNotify { provideSurveyQuestionList(true, data.quesList) }
        }
    }

    fun getChoiceSurvey(historyId: Int) {
        request({ ApiClient.retrofit().getChoiceSurvey(historyId.toLong()) }, {
            aiBackgroundSurvey = (it.data)
            aiBackgroundSurvey?.let { data ->
                viewNotify { provideSurveyQuestionList(false, data.quesList) }
            }
        })
    }

    fun doSubmit() {
        // Nothing is sent before a survey has been loaded.
        if (aiBackgroundSurvey == null) return
        if (!checkedAllAnswered()) {
            toast("有未选择的问题")
            return
        }

        request({
            ApiClient.retrofit().submitChoiceSurveyAnswer(aiBackgroundSurvey!!)
        }, {
            if (it.data!!) {
                if (fromType == 1) {
                    postEvent(BusEvent(BusEvent.EVENT_BACKGROUND_SURVEY_FROM_SESSION, historyId))
                } else if (fromType == 2) {
                    postEvent(BusEvent(BusEvent.EVENT_BACKGROUND_SURVEY_FROM_REPORT))
                }

                viewNotify {
                    this.submitSuccess()
                }
            }
        })
    }

    fun checkedAllAnswered(): Boolean {
        var checked = aiBackgroundSurvey != null
        aiBackgroundSurvey?.quesList?.let { data ->
            data.forEach {
                // A null or empty userSign counts as unanswered, and the first such question ends
                // the scan with false.
                if (it.userSign.isNullOrEmpty()) {
                    checked = checked && false
                    return checked
                }
            }
        }

        return checked
    }

}
