/*
 * Loads an AI study report and hands it to the view, then chains into the week list and the
 * details of that list's first week. When the report's summaryFlag is 1, it polls the
 * summary-content endpoint and, once that returns true or fails, re-fetches the report so the view
 * refreshes only the AI evaluation. Week details merge logic, math and writing items into one
 * list.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.ext.ifNotNull
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AistWeekSubject
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Job

class AIPracticeStudyPlanPresenter(view: AIPracticeStudyPlanView) : BaseRCPresenter<AIPracticeStudyPlanView>(view) {

    /**
     * Holds the active poll, so each loopAiEvaluate call cancels the previous poll before starting
     * another.
     */
    private var loopJob: Job? = null

    fun fetchPlanDetail() {
        request(call = {
            ApiClient.retrofit().getAISTReportDetail()
        }, {
            it.data?.apply {
                viewNotify {
                    // subject ids: 1 logic, 2 math, 4 writing
                    val last = subjectList?.find { it?.subjectId == 1 }
                    val current = subjectList?.find { it?.subjectId == 2 }
                    val next = subjectList?.find { it?.subjectId == 4 }
                    provideStudyPlan(this@apply, last, current, next)
                }
                if (summaryFlag == 1) loopAiEvaluate()
            }
            // Sits outside the apply block, so the week list loads even when the report data is
            // null.
            fetchWeekLabelList()
        })
    }

    private fun getNewAiEvaluate() {
        request(call = {
            ApiClient.retrofit().getAISTReportDetail()
        }, {
            it.data?.apply {
                viewNotify {
                    refreshAIEvaluate(summaryFlag, summaryContent)
                }
            }
        })
    }

    private fun fetchWeekLabelList() {
        request(call = {
            ApiClient.retrofit().getAISTWeekList()
        }, { result ->
            result.data?.apply {
                val week = this.firstOrNull { it.curWeekFlag == true }
                // Only the first current-week entry is marked; if none has curWeekFlag true,
                // nothing is selected.
                week?.selected = true
                viewNotify {
                    provideWeekLabel(this@apply)
                }
                // Details load for the first week in the list, not the selected one; a null
                // weekStart is sent as an empty string.
                this.firstOrNull()?.ifNotNull {
                    fetchWeekDetailsByWeek(false, it.weekStart ?: "")
                }
            }
        })
    }

    fun fetchWeekDetailsByWeek(isPre: Boolean, weekStart: String) {
        request(call = {
            ApiClient.retrofit().getAISTWeekDetail(weekStart)
        }, { result ->
            val list = ArrayList<AistWeekSubject>()
            val logicList = result.data?.logicList?.filterNotNull() ?: arrayListOf()
            // Marking each group's first item lets the view show a subject name once per group; an
            // empty group adds nothing.
            logicList.firstOrNull()?.showSubjectName = true
            list.addAll(logicList)

            val mathList = result.data?.mathList?.filterNotNull() ?: arrayListOf()
            mathList.firstOrNull()?.showSubjectName = true
            list.addAll(mathList)

            val wrt = result.data?.writingList?.filterNotNull() ?: arrayListOf()
            wrt.firstOrNull()?.showSubjectName = true
            list.addAll(wrt)

            viewNotify { provideWeeDetail(result.data, list) }
        })
    }

    fun loopAiEvaluate() {
        loopJob?.cancel()
        // Polling continues while data is not true; a true result or an error reloads the
        // evaluation.
        loopJob = loopRequest(call = {
            ApiClient.retrofit().getAISTSummaryContent()
        }, shouldContinue = {
            it.data != true
        }, success = {
            if (it.data == true) getNewAiEvaluate()
        }, error = {
            getNewAiEvaluate()
        })
    }
}
