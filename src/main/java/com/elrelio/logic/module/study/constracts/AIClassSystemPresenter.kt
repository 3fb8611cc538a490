/*
 * Drives the study-plan screen by polling the user's plan config and pushing results to the view.
 * aiClassConfig loads the config, then fires a daily-stats request whose success callback sends
 * config and stats to the view together. The loop repeats every three seconds while the status is
 * 2 or 7, and stops on any other status or an HttpError. Most action methods send one request and,
 * on success, restart this polling so the view gets a fresh status. Stats saved during polling are
 * reused by getDailyTaskList to build its header, so that list depends on an earlier poll.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.orZero
import com.elneren.common.util.currentTimeInMillis
import com.elneren.common.util.formatDate
import com.elneren.common.util.logD
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIClassConfigBean
import com.elrelio.service_lib.api.bean.AIClassHeader
import com.elrelio.service_lib.api.bean.DailyTaskStatsBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AIClassSystemPresenter(view: AIClassSystemView) : BaseRCPresenter<AIClassSystemView>(view) {

    /**
     * Holds the only polling loop, so that a new call or cancelAIClassConfig can stop the running
     * one before another starts.
     */
    private var aiClassConfigJob: Job? = null

    var aidxConfig: AIClassConfigBean? = null;private set
    var dailyTaskStats: DailyTaskStatsBean? = null;private set

    fun aiClassConfig() {
        logD("------ aiClassConfig")
        // Cancelling first keeps at most one loop alive; otherwise each action's success callback
        // would add another concurrent poller.
        aiClassConfigJob?.cancel()
        aiClassConfigJob = launch {
            if (!isActive) return@launch
            do {
                try {
                    aidxConfig = requestAsync(false) { ApiClient.retrofit().getAidxConfigUser() }.data
                    // This call does not wait for the stats: the view is notified later from its
                    // callback, using whatever aidxConfig holds at that moment.
                    requestDailyTaskStats()
                    // For example, status 2 sleeps 3000 ms and polls again, while status 5 breaks
                    // after this single round.
                    if (aidxConfig?.aidxStatus == 2 || aidxConfig?.aidxStatus == 7) {
                        //状态为2或7时，每3秒刷新一次学习状态
                    } else {
                        break
                    }
                } catch (e: HttpError) {
                    logD("------ HttpError")
                    //报错时以状态-10通知视图
                    viewNotify { aiClassStatus(AIClassConfigBean(-10), null) }
                    break
                }
                delay(AI_CLASS_CONFIG_REFRESH_INTERVAL)
            } while (isActive)
        }
    }

    fun cancelAIClassConfig(){
        aiClassConfigJob?.cancel()
        aiClassConfigJob = null
    }

    /**
     * 获取今日任务统计
     */
    private fun requestDailyTaskStats() {
        request({ ApiClient.retrofit().getDailyTaskStats() }, { resp ->
            dailyTaskStats = resp.data
            // When aidxConfig is still null, the stats are stored but the view is not notified.
            viewNotify { aidxConfig?.let { aiClassStatus(it, resp.data) } }
        }, {
            //报错时以状态-10通知视图
            viewNotify { aiClassStatus(AIClassConfigBean(-10), null) }
        }, loading = false)
    }

    fun getDailyTaskList() {
        request({ ApiClient.retrofit().getDailyTaskList(currentTimeInMillis.formatDate()) }, {
            val list = ArrayList<MultiItemEntity>()
            // orZero turns a missing count into 0, so there is no header without stats; with
            // taskCntFinish 2 and taskCnt 5 the header reads 今日任务 2/5.
            if (dailyTaskStats?.taskCnt.orZero() > 0) {
                list.add(AIClassHeader("今日任务 ${dailyTaskStats?.taskCntFinish}/${dailyTaskStats?.taskCnt}"))
            }
            // Each group is followed directly by its child tasks, which flattens the tree into one
            // list in display order.
            it.data?.forEach {
                list.add(it)
                list.addAll(it.taskdList.orEmpty())
            }
            viewNotify { dailyTaskList(list) }
        }, loading = false)
    }

    fun rearrangeTodaySubjectList() {
        request({ ApiClient.retrofit().rearrangeTodaySubjectList() }, { viewNotify { rearrangeTodaySubjectList(it.data) } }, loading = false)
    }

    /**
     * 重新开始
     */
    fun restartStudy() {
        request({ ApiClient.retrofit().reStudyAidxUser() }, { aiClassConfig() }, loading = true)
    }

    /**
     * 重置今日任务
     */
    fun rearrangeTodayClear() {
        request({ ApiClient.retrofit().rearrangeTodayClear() }, { aiClassConfig() }, loading = true)
    }

    /**
     * 重新安排今日任务
     */
    fun rearrangeToday(subjectId: List<Int>, timeLong: Int) {
        request({ ApiClient.retrofit().rearrangeToday(mapOf("subjectIdList" to subjectId, "timeLong" to timeLong)) }, { aiClassConfig() }, loading = true)
    }

    fun getRestudyDayDialog() {
        launch {
            try {
                // The second request starts only after the first returns; if either fails, the
                // dialog is silently skipped.
                val req1 = requestAsync { ApiClient.retrofit().getRestudyDayDialogList() }
                val req2 = requestAsync { ApiClient.retrofit().getRestudyDayDialogTimeLong() }
                val list = ArrayList<MultiItemEntity>()
                // Flattens three levels (day entry, its task groups, their tasks) in order.
                req1.data?.forEach {
                    list.add(it)
                    it.aidxTaskdList?.forEach {
                        list.add(it)
                        list.addAll(it.taskdList.orEmpty())
                    }
                }
                viewNotify { restudyDayDialog(list, req2.data) }
            } catch (e: HttpError) {
                //出错时忽略
            }
        }
    }

    fun confirmRestudy() {
        request({ ApiClient.retrofit().confirmRestudy() }, { aiClassConfig() }, loading = true)
    }

    fun cancelRestudy() {
        request({ ApiClient.retrofit().cancelRestudy() }, { aiClassConfig() }, loading = true)
    }

    /**
     * @param arrangeWay 排班方式
     * @param weekStudyDailyList 固定星期几
     * @param studyTimeWeek 学习工作日时长
     * @param studyTimeWeekEnd 学习周末时长
     */
    fun habitFlagReset(arrangeWay: Int?, weekStudyDailyList: List<Int>? = null, studyTimeWeek: Int? = null, studyTimeWeekEnd: Int? = null) {
        // Parameters left at their defaults are put into the map as null values.
        val params = mapOf(
            "arrangeWay" to arrangeWay,
            "weekStudyDailyList" to weekStudyDailyList,
            "studyTimeWeek" to studyTimeWeek,
            "studyTimeWeekEnd" to studyTimeWeekEnd
        )
        request({ ApiClient.retrofit().habitFlagReset(params) }, {
            // A data value of -1 restarts polling; any other value is passed to the view through
            // showClassTimeTips instead.
            if (it.data == -1) {
                aiClassConfig()
            } else {
                viewNotify { showClassTimeTips(it.data) }
            }
        }, loading = true)
    }

    fun resetStage() {
        request({ ApiClient.retrofit().resetStage() }, { aiClassConfig() }, loading = true)
    }

    fun regenerateAidxPlan() {
        // No showLoading argument is given here, so request's default applies.
        request({ ApiClient.retrofit().regenerateAidxPlan() }, { aiClassConfig() })
    }

    fun skipTask(id: String?) {
        request({ ApiClient.retrofit().skipSpecialTask(id) }, { aiClassConfig() }, loading = true)
    }

    fun exerciseRandomQuestion() {
        // The returned data is used directly as the route URL.
        request({ ApiClient.retrofit().exerciseRandomQuestion() }, { MbaRouter.routerWithUrl(it.data) }, loading = true)
    }

    override fun onDestroy() {
        // Stops the polling loop before the base teardown so that no further view notifications
        // are scheduled.
        cancelAIClassConfig()
        super.onDestroy()
    }

    companion object {
        const val AI_CLASS_CONFIG_REFRESH_INTERVAL = 3000L
    }
}
