/*
 * Drives a screen of AI school-matching reports. It loads the report list for aiHistoryId, picks
 * the report for schoolId or for a tapped tab, and pushes that report's status and details to the
 * view. Every method shares listReport and currentIndex, so nothing shows until onLoadData has
 * filled them. While an analysis runs, pollingReportAnalysis checks every ten seconds and reloads
 * the list once the first returned report has left status 1. onDestroy cancels that loop.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.question_v2.view.RadarItem
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.ext.ifInvalid
import com.elrelio.service_lib.api.bean.AITargetSchoolReport
import com.elrelio.service_lib.client.ApiClient
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SelectSchoolReportPresenter(view: SelectSchoolReportView) :
    BaseRCPresenter<SelectSchoolReportView>(view) {

    /**
     * A null value makes loading and polling return without any request.
     */
    var aiHistoryId: Int? = 0
    var schoolId: Int? = 0

    private var listReport: List<AITargetSchoolReport>? = null

    /**
     * Stays -1 until the first load picks a report, so earlier getOrNull lookups return null and
     * refreshes are skipped.
     */
    private var currentIndex: Int = -1
    private var pollingJob: Job? = null

    override fun onDestroy() {
        pollingJob?.cancel()
        super.onDestroy()
    }

    fun onLoadData() {
        fetchReportList {
            onTabChangeShowReport(null)
        }
    }

    private fun fetchReportList(onDone: () -> Unit) {
        aiHistoryId?.run {
            request({
                ApiClient.retrofit().getChoiceSchoolReport(aiHistoryId!!)
            }, {
                // onDone runs only from the success callback, after listReport has been replaced.
                listReport = it.data  //更新数据源
                onDone()
            })
        }
    }

    fun retryChoiceSchoolAIAnalysis() {
        fetchReportList {
            listReport?.getOrNull(currentIndex)?.run {
                onRefreshReportStatus(this)
            }
        }
    }

    /**
     * Changes local data only, with no request: every report gets status 1, so the current one
     * shows the in-progress state.
     */
    fun updateReportState() {
        listReport?.forEach {
            it.reportStatus = 1
        }
        listReport?.getOrNull(currentIndex)?.run {
            onRefreshReportStatus(this)
        }
    }

    fun pollingReportAnalysis() {
        aiHistoryId ?: return
        // Cancels any earlier loop so only one polling job runs at a time.
        pollingJob?.cancel()
        pollingJob = launch {
            while (isActive) {
                val daaList = fetchAnalysis()
                // Only the first report's status decides when to stop; an empty or null result,
                // including a failed request, keeps the loop polling.
                if (daaList?.isNotEmpty() == true && !isMatchIng(daaList.first())) {
                    //结束掉流程 并且获得到了分析完成的数据
                    fetchReportList {
                        listReport?.getOrNull(currentIndex)?.run {
                            onRefreshReportStatus(this)
                        }
                    }
                    // The reload finishes later through its callback, so the loop exits without
                    // waiting for it.
                    break
                }
                delay(10000L)  //每10秒轮询一次
            }
        }
    }

    private suspend fun fetchAnalysis(): List<AITargetSchoolReport>? {
        // Turns the callback request into a suspending call: success resumes with the data and
        // failure resumes with null, so a failed poll never throws out of the loop.
        return suspendCoroutine {
            request({
                ApiClient.retrofit().getChoiceSchoolAIAnalysis(aiHistoryId!!)
            }, { rw ->
                it.resume(rw.data)
            }, { ex ->
                it.resume(null)
            }, loading = false)
        }
    }

    fun onTabChangeShowReport(tab: BubbleTabItem?) {
        val dataSource = listReport ?: return
        if (dataSource.isEmpty()) {
            return
        }
        // A null tab means the first load, where the report is chosen by schoolId.
        if (tab == null) {
            //初次加载 按schoolId选中对应的报告
            currentIndex = dataSource.indexOfFirst {
                it.schoolId == schoolId
            }.ifInvalid {
                // With schoolId 7 and reports for schools 3 and 5, no report matches and the first
                // one is selected.
                0  //没找到对应的学校默认选中第一个
            }
            //仅仅是更新气泡数据
            if (dataSource.size > 1) {
                viewNotify {
                    provideBubbleTab(currentIndex, buildBubbleTab(dataSource))
                }
            }
        } else {
            //处理切换tab效果
            currentIndex = dataSource.indexOfFirst {
                // The tag holds the schoolId set in buildBubbleTab, so a tapped tab maps back to
                // its report.
                val schoolId = tab.tag
                it.schoolId == schoolId
            }.ifInvalid {
                0  //没找到对应的学校默认选中第一个
            }
        }
        dataSource.getOrNull(currentIndex)?.let {
            viewNotify {
                provideUserTargetSchool(it.aiAnswerSchoolVo)
                onRefreshReportStatus(it)
                provideOtherDetailData(it)
            }
        }
    }

    fun onAddTeacher(crmKey: String?) {
        crmKey ?: return
        // The callback receives the exchanged WeChat URL, or null if the request fails.
        ClueUtils.jumpConsultMiniProgram(crmKey, null, "") { crmKey, callback ->
            CrmClue.DEFAULT.buildCrmClueBean(crmKey, 0, 0).apply {
                request({
                    ApiClient.retrofit().exchangeCrmWechatUrl(this)
                }, {
                    callback(it.data)
                }, {
                    callback(null)
                })
            }
        }
    }

    private fun onRefreshReportStatus(report: AITargetSchoolReport) {
        // Status 2 means matched, 1 in progress and 3 failed; any other value is treated as not
        // yet analysed.
        if (isMatched(report)) {
            viewNotify {
                val backgroundMatchScoreName = report.backgroundMatchScoreName ?: ""
                val listRadar = arrayListOf<RadarItem>().apply {
                    // Each axis is given the same value of 100f, so the chart varies only by its
                    // labels and names.
                    add(RadarItem(report.workScoreTypeName, report.workScoreName.toFloat(), 100f))
                    add(RadarItem(report.eduScoreTypeName, report.eduScoreName.toFloat(), 100f))
                    add(RadarItem(report.studyScoreTypeName, report.studyScoreName.toFloat(), 100f))
                }
                val comment = report.generalComment ?: ""
                val examSuggest = report.examSuggest ?: ""
                provideMatched(backgroundMatchScoreName, listRadar, comment, examSuggest)
            }
        } else if (isMatchIng(report)) {
            viewNotify { provideMatchIng() }
        } else if (isMatchFailure(report)) {
            viewNotify { provideMatchFailure() }
        } else {
            //未分析过 在这里提供一些功能提示
            viewNotify { provideNoMatch(report.historyId) }
        }
    }

    private fun isMatched(report: AITargetSchoolReport): Boolean {
        return report.reportStatus == 2
    }

    //匹配失败
    private fun isMatchFailure(report: AITargetSchoolReport): Boolean {
        return report.reportStatus == 3
    }

    //是否在进行匹配中
    private fun isMatchIng(report: AITargetSchoolReport): Boolean {
        return report.reportStatus == 1
    }

    private fun buildBubbleTab(list: List<AITargetSchoolReport>): List<BubbleTabItem> {
        return list.map {
            // The label is schoolLevelName, and the schoolId tag links the tab to its report.
            BubbleTabItem(it.schoolLevelName, tag = it.schoolId)
        }
    }

}
