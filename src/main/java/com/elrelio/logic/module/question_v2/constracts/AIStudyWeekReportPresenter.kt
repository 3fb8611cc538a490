/*
 * Fetches subject and week lists for the AI weekly study report in one combined request and passes
 * both to the view.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AIReportSubjectBean
import com.elrelio.service_lib.api.bean.AIReportWeekBean
import com.elrelio.service_lib.client.ApiClient

class AIStudyWeekReportPresenter(view: AIStudyWeekReportView) : BaseRCPresenter<AIStudyWeekReportView>(view) {

    /**
     * Start of the first week from the latest load, or empty if no weeks came back.
     */
    var selectWeekStart = ""

    fun reportSubject(){
        requestMulti(mapOf("subjectList" to { ApiClient.retrofit().aiReportSubject() },
                "weekList" to { ApiClient.retrofit().aiReportWeekList() }),
                success = {
                    val subjectList = (it["subjectList"]?.data as List<AIReportSubjectBean>?)?: emptyList()
                    val weekList = (it["weekList"]?.data as List<AIReportWeekBean>?)?: emptyList()
                    selectWeekStart = weekList.firstOrNull()?.weekStart ?: ""
                    viewNotify { provideSubjectList(subjectList) }
                    viewNotify { provideWeekList(weekList)}
                })
    }
}
