/*
 * Loads and tracks data for a study plan screen: calendar marks for a month and the two months
 * around it, the task list for one day, the weekly schedule and an attendance prompt. Each load
 * goes through request and sends its result to the view with viewNotify. The loads share
 * requestDay, the refresh and clearCache flags and a set of year-month keys for months already
 * loaded. A refresh runs in two steps: setNeedRefresh sets the flags and reloads the weekly
 * schedule, then checkRefresh waits and reloads the month, the day and attendance for requestDay.
 */
package com.elrelio.logic.module.study.constracts

import android.net.Uri
import com.haibin.calendarview.Calendar
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.formatDate
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.lastMonthTimeInMillis
import com.elneren.common.util.nextMonthTimeInMillis
import com.elneren.common.util.timeInMillisToDay
import com.elneren.common.util.timeInMillisToMonth
import com.elneren.common.util.timeInMillisToYear
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.study.PlanDataModel
import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.TaskMonthInfoBean
import com.elrelio.service_lib.api.bean.TodayPlanBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addQuesEnableCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StudyPlanPresenter(view: StudyPlanView) : BaseRCPresenter<StudyPlanView>(view) {

    /**
     * When true, the next taskMonth empties the month cache, and buildCalendarData passes the flag
     * on to the view; a completed month request sets it back to false.
     */
    var clearCache = false

    var joinPlanResult: JoinPlanResult? = null
        private set

    /**
     * Lets taskMonth skip the month cache and makes checkRefresh reload; any completed month
     * request resets it.
     */
    private var refresh: Boolean = false

    private val planDataModel = PlanDataModel()
    /**
     * Keys come from buildSaveMonthKey and are added only for days the server returns, so a month
     * with no entries is never cached.
     */
    private val cacheMonthData = HashSet<String>() // 已经缓存过得月数据

    /**
     * The last day asked for, set by fetchTodayPlanTask and shouldRequestDay, and reused by
     * checkRefresh.
     */
    var requestDay: Long = getCurrentTimeInMillis()
        private set

    /**
     * Only the weekly schedule is fetched here; the month and day are reloaded only if
     * checkRefresh runs afterwards.
     */
    fun setNeedRefresh(clearCache: Boolean = false) {
        this.clearCache = clearCache
        this.refresh = true
        weekScheduleList()
    }

    //延迟1秒后，如需刷新则重新拉取数据
    fun checkRefresh() {
        // The flag is read after the delay, so a month request that completes during that second
        // clears refresh, and then nothing is reloaded.
        launch(Dispatchers.IO) {
            delay(1000)
            if (refresh) {
                taskMonth(requestDay)
                fetchTodayPlanTask(requestDay)
                checkAttendance()
            }
        }
    }

    /**
     * With looper true this also loads the previous and next month with looper false, so one call
     * sends at most three requests and the recursion stops after one level.
     */
    fun taskMonth(date: Long?, looper: Boolean = true) {
        //需要时清空月份缓存
        if (clearCache) cacheMonthData.clear()
        if (looper) {
            taskMonth(lastMonthTimeInMillis(date), false) //上个月
            taskMonth(nextMonthTimeInMillis(date), false) //下个月
        }
        // Both the cache check and the clearing above run before any request is sent, so all three
        // months are checked against the same flags.
        if (cacheMonthData.contains(buildSaveMonthKey(date)) && !refresh) return
        request({
            ApiClient.retrofit().taskMonthInfo(date.formatDate())
        }, {
            buildCalendarData(it.data)
        }, {
            it.toast()
        }, finish = {
            //请求完成后重置刷新标记
            refresh = false
            clearCache = false
        }, loading = false)
    }

    /**
     * A null date does nothing; otherwise the date becomes requestDay before the request, so a
     * later checkRefresh reloads this same day.
     */
    fun fetchTodayPlanTask(date: Long?, userClick: Boolean = false) {
        if (date == null) return
        requestDay = date
        request({
            ApiClient.retrofit().queryStudyPlanList(date.formatDate())
        }, {
            buildTaskData(it.data, userClick)
            viewNotify {
                weekSchedule(it.data.missionPrimary?.weekScheduleFlag)
            }
        }, { err ->
            if (err.code == -1) {
                //无网络
                viewNotify {
                    notNetWork()
                }
            } else {
                viewNotify {
                    notJoinPlan()
                }
            }
        }, loading = false)
    }

    fun weekScheduleList() {
        request({
            ApiClient.retrofit().weekScheduleList()
        }, {
            // A null list returns early and the view is not notified.
            val list = it.data ?: return@request
            viewNotify {
                weekSchedule(list)
            }
        })
    }

    /**
     * At most one of the three states is sent, checked in this order, and the plan items are built
     * afterwards in every case.
     */
    private fun buildTaskData(taskPlanBean: TodayPlanBean, userClick: Boolean = false) {
        if (taskPlanBean.getNotConfigPlan()) {
            viewNotify {
                notConfigPlan()
            }
        } else if (taskPlanBean.getNotJoinPlan()) {
            viewNotify {
                notJoinPlan()
            }
        } else if (taskPlanBean.getJoinPlanAndNotPrimaryPlanAndTodayTaskEmpty()) {
            viewNotify {
                todayNotOtherPlan()
            }
        }

        planDataModel.handle(taskPlanBean) { items, hasMainPlan ->
            viewNotify {
                provideTodayPlan(items, hasMainPlan, userClick)
            }
        }
    }

    /**
     * On success, stores the result, reports a clue with an empty key if the server sent none, and
     * then refreshes without clearing the month cache.
     */
    fun joinPlan(planCardBean: PlanCardBean) {
        request({
            ApiClient.retrofit().joinPlan(planCardBean.dxRole)
        }, {
            joinPlanResult = it.data
            toast(R.string.join_plan_success)
            onReportClueAndAddWechat(it.data.wechatCrmKey ?: "", planCardBean.id)
            //刷新数据
            setNeedRefresh(false)
            checkRefresh()
        })
    }

    private fun onReportClueAndAddWechat(crmKey: String, planId: Int) {
        val crmClueBean = CrmClue.PLAN_AFTER_SALE_POPUP.buildCrmClueBean(crmKey, type = 10, typeRelateId = planId)
        viewNotify {
            provideClueConsultData(crmClueBean, "study_add_plan_success")
        }
    }

    fun onPlanClick(planId: String, isExpand: Boolean) {
        this@StudyPlanPresenter.planDataModel.changeUserFoldOperate(planId, isExpand)
    }

    fun onPlanConsult(plan: PlanEntity) {
        // ClueUtils calls back for a consult link: a clue is built from the plan id (0 if there is
        // no bean), exchanged on the server, and the callback gets the link, or null if the
        // request fails.
        ClueUtils.jumpConsultMiniProgram(plan.bean?.wechatCrmKey, plan.bean?.wechatUrl, "plan_list") { crmKey, callback ->
            CrmClue.PLAN_DETAILS.buildCrmClueBean(crmKey, type = 10, typeRelateId = plan.bean?.id ?: 0)
                .also { bean ->
                    request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(bean)
                    }, {
                        callback.invoke(it.data)
                    }, {
                        callback.invoke(null)
                    })
                }
        }
    }

    /**
     * Days are keyed by Calendar.toString(); a missing timestamp gives year, month and day 0. For
     * example, isFinishDay 1 with a null isFinishDayPrimary gives addScheme(1, 0, timestamp,
     * "-1").
     */
    private fun buildCalendarData(list: List<TaskMonthInfoBean>?) {
        val map = mutableMapOf<String, Calendar>()
        list?.forEach {
            Calendar().apply {
                year = it.taskDayTimeStamp?.timeInMillisToYear() ?: 0
                month = it.taskDayTimeStamp?.timeInMillisToMonth()?.plus(1) ?: 0
                day = it.taskDayTimeStamp?.timeInMillisToDay() ?: 0
                addScheme((it.isFinishDay ?: -1), 0, it.taskDayTimeStamp.toString(), (it.isFinishDayPrimary ?: -1).toString())
            }.also { calendar ->
                map[calendar.toString()] = calendar
                cacheMonthData.add(buildSaveMonthKey(it.taskDayTimeStamp))
            }
        }
        viewNotify {
            taskMonth(map, clearCache)
        }
    }

    /**
     * isDX chooses the endpoint: DX sends the section id as a Long, the other endpoint as a
     * String. A true result refreshes without clearing the cache.
     */
    fun datumFinish(isDX: Boolean, sectionId: Int) {
        if (isDX) {
            request({
                ApiClient.retrofit().datumFinish(sectionId.toLong())
            }, {
                if (it.data == true) {
                    setNeedRefresh()
                    checkRefresh()
                }
            })
        }
        if (!isDX) {
            request({
                ApiClient.retrofit().planHandoutsFinish(sectionId.toString())
            }, {
                if (it.data == true) {
                    setNeedRefresh()
                    checkRefresh()
                }
            })
        }
    }

    override fun onDestroy() {
        // The plan model is cancelled before the base presenter is torn down.
        planDataModel.cancel()
        super.onDestroy()
    }

    fun checkAttendance() {
        request({
            ApiClient.retrofit().checkAttendance()
        }, {
            // The dialog opens only for text that is not blank.
            if (!it.data.isNullOrBlank()) {
                viewNotify {
                    showTaskDialog(it.data!!)
                }
            }
        }, loading = false)
    }

    /**
     * The same year-month key is used when filling the cache and when checking it, so both must
     * use this function.
     */
    private fun buildSaveMonthKey(timeLong: Long?) = "${timeLong.timeInMillisToYear()}-${timeLong.timeInMillisToMonth()}"

    fun removeExpandByPlanId(planId: String) {
        planDataModel.removeFoldOperate(planId)
    }

    fun fetchLiveTypeBySectionId(id: Long, block: (Int) -> Unit) {
        request({
            ApiClient.retrofit().liveTypeBySectionId(id)
        }, { rep ->
            rep.data?.let { block(it) }
        })
    }

    fun queryPaperRecords(url: String, down: () -> Unit) {
        // A missing, "0" or non-numeric paperId gives 0, and then down runs at once; for example,
        // paperId=abc leads straight to down().
        val paperId = Uri.parse(url)?.getQueryParameterString("paperId") ?: ""
        val id = if (paperId.isNotEmpty() && paperId != "0" && paperId.isNumeric()) paperId.toInt() else 0
        if (id != 0) {
            // If a saved record exists, the user can continue, which opens the url with question
            // caching added, or restart, which deletes the record and its marks and then calls
            // down.
            PaperRecordUtils.getPaperRecordById(id) {
                if (it != null) {
                    viewNotify {
                        onShowPaperRecordDialog(
                            goOn = { MbaRouter.routerWithUrl(url, urlInterceptor = { link -> link.addQuesEnableCache() }) },
                            delete = { PaperRecordUtils.deletePaperRecordAndQuesMarks(id, callback = down) }
                        )
                    }
                } else {
                    down()
                }
            }
        } else {
            down()
        }
    }

    /**
     * A null string or one that fails to parse as yyyy-MM-dd (-1) changes nothing. Otherwise it
     * sets requestDay, marks a refresh that clears the cache, and gives block the three parts as
     * integers.
     */
    fun shouldRequestDay(data: String?, block: (year: Int, month: Int, day: Int) -> Unit) {
        if (data == null) {
            return
        }
        val dayMillis = TimeUtils.string2Millis(data, "yyyy-MM-dd")
        if (dayMillis != -1L) {
            val list = data.split("-")
            requestDay = dayMillis
            setNeedRefresh(true)
            if (list.size == 3) {
                block(list[0].toInt(), list[1].toInt(), list[2].toInt())
            }
        }
    }
}
