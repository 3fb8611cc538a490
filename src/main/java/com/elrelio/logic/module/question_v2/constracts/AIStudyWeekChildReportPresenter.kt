/*
 * Drives one subject's AI weekly report for selectWeekStart and subjectId and pushes each result
 * to the view. When a fetched report has conditionFlag 1, it polls through loopRequest, with a
 * repeat test on that same flag. The looping and paused flags let the host pause and resume
 * polling without losing track of whether a poll was still wanted. genAIWeekReport stops any poll,
 * asks for a regenerated report, then starts polling. It also decides whether a knowledge point
 * opens a tips dialog or the details page.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Job

class AIStudyWeekChildReportPresenter(view: AIStudyWeekChildReportView) :
    BaseRCPresenter<AIStudyWeekChildReportView>(view) {

    var subjectId = 0
    var selectWeekStart = ""

    private var loopJob: Job? = null
    /**
     * True while a poll is wanted, even if paused; complete or error clears it, so resumeLoop
     * restarts only an unfinished poll.
     */
    private var looping = false
    private var paused = false
    private fun startLoop() {
        loopJob?.let {
            it.cancel()
        }
        looping = true
        // When paused, the poll stays marked as wanted but no job is created, so resumeLoop can
        // start it later.
        if (paused) {
            // 暂停轮询
            loopJob = null
            return
        }
        loopJob =
            loopRequest(
                call = {
                    ApiClient.retrofit().aiWeekReportSubject(selectWeekStart, subjectId)
                },
                shouldContinue = { it.data?.conditionFlag == 1 },
                success = {
                    viewNotify {
                        provideAIWeekReportSubject(it.data)
                    }
                },
                error = {
                    looping = false
                },
                finish = {
                    looping = false
                })
    }

    private fun stopLoop() {
        loopJob?.cancel()
        loopJob = null
    }

    /**
     *  暂停学科ai周分析轮询
     */
    fun pauseLoop() {
        paused = true
        stopLoop()
    }

    /**
     *  继续学科ai周分析轮询
     */
    fun resumeLoop() {
        paused = false
        if (looping && loopJob == null) {
            startLoop()
        }
    }

    /**
     *  强制重跑智能分析结果
     */
    fun genAIWeekReport() {
        stopLoop()
        request({
            ApiClient.retrofit().genAiWeekReport(selectWeekStart, subjectId)
        }, {
            startLoop()
        })
    }


    /**
     *  查询智能分析结果
     */
    fun aiWeekReportSubject() {
        stopLoop()
        // Resets both flags so that an earlier poll or pause does not carry over to the new query.
        looping = false
        paused = false
        request({
            ApiClient.retrofit().aiWeekReportSubject(selectWeekStart, subjectId)
        }, {
            if (it.data?.conditionFlag == 1) {
                startLoop()
            }
            viewNotify {
                provideAIWeekReportSubject(it.data)
            }
        })
    }

    /**
     *  知识点趋势检测接口
     */
    fun degreeTrendCheck(knowSpecialId: Long) {
        request({
            ApiClient.retrofit().degreeTrendCheck(knowSpecialId)
        }, {
            if (it.data != null) {
                // Only a positive examCnt shows the tips dialog; null data or zero exams go
                // straight to the details page.
                if (it.data!!.examCnt > 0) {
                    viewNotify {
                        showTipsDialog(knowSpecialId, it.data!!)
                    }
                } else {
                    viewNotify {
                        goDetailsKnowledgePage(knowSpecialId)
                    }
                }
            } else {
                viewNotify {
                    goDetailsKnowledgePage(knowSpecialId)
                }
            }
        })
    }
}
