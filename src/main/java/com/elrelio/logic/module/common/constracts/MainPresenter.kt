/*
 * Runs the home screen's startup work. It fires several requests together and uses their results
 * to build a queue of home dialogs: update, notification, ad, evaluation and bottom float ad. It
 * then asks the view to show them. It also checks new-user and free-trial state, claims free
 * courses, opens course-detail links once the course is confirmed, and passes system-message
 * counts from a monitor to the view. The monitor must be registered before refresh or wait-pay
 * counts reach it, and onDestroy destroys the dialog queue.
 */
package com.elrelio.logic.module.common.constracts

import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.timeInMillisToDay
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.CloseHomeDialogEvent
import com.elrelio.logic.module.common.ui.HomeTaskDialog
import com.elrelio.logic.module.common.ui.MainDialogType
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImSysMsgCountMonitor
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.isSameDay
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.FreeTrialCourse
import com.elrelio.service_lib.api.bean.TakeCourseBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.RouterRegex
import org.simple.eventbus.EventBus

class MainPresenter(view: MainView) : BaseRCPresenter<MainView>(view) {
    /**
     * Float ad from the latest dialog round; null when its request was skipped or its data is not
     * an Ad.
     */
    private var floatAdBean: Ad? = null
    /**
     * Replaced on every requestDialogApi call, after the previous queue is dismissed, so dialogs
     * from earlier rounds never stack.
     */
    var adDialogList: HomeTaskDialog? = null
        private set
    /**
     * Stays true until the first dialog round finishes, so the update check runs only in that
     * round.
     */
    private var firstDialogShow: Boolean = true
    private var imSysMsgCountMonitor: ImSysMsgCountMonitor? = null

    /**
     * MBA 商城是否有注册成功
     */
    fun hasRegisterSuccess() {
        if (ProjectController.isMba()) {
            // Blank data shows nothing, but an error still calls showNewBieSuccessDialog, with
            // null.
            request({
                ApiClient.retrofit().newBieSuccess()
            }, { response ->
                if (!response.data.isNullOrBlank()) {
                    viewNotify { showNewBieSuccessDialog(response.data) }
                }
            }, {
                viewNotify { showNewBieSuccessDialog(null) }
            }, loading = false)
        }
    }

    fun requestDialogApi() {
        // No dialog can be built without an activity; the later !! reads rely on this check.
        if (mvpActivity == null) {
            return
        }
        adDialogList?.dismissAll()
        adDialogList = HomeTaskDialog(mvpActivity!!, 2)
        if (firstDialogShow) {
            Updater(mvpActivity!!).also {
                if (it.hasNewVersion()) {
                    adDialogList?.addDialogToTask(MainDialogType.AppUpdateDialog, it)
                }
            }
        }
        adDialogList?.addDialogToTask(MainDialogType.NotificationDialog)

        /**
         * 初始化各个接口
         */
        val requestClosures = mutableMapOf<String, suspend () -> ComResp<*>>()
        // The main ad is requested only when "last_dialog_ad_date" is not today; this presenter
        // reads that key but never writes it.
        if (checkLoadAdApi()) {
            requestClosures["ad"] = { ApiClient.retrofit().appAd(3) }
        }
        val serTime = serverTime()
        val closeDay = SPUtils.getInstance().getInt(
            createSpKey(
                "main_bottom_ad_close_time_day"
            ), 0
        )
        // closeBottomAd stores the server day count, so on the day the user closed the float ad
        // its request is skipped.
        if (timeInMillisToDay(serTime) != closeDay) {
            requestClosures["floatAd"] = { ApiClient.retrofit().appAd(5) }
        }
        requestClosures["homeEvaluate"] = { ApiClient.retrofit().checkShowScoreMarkDialog() }

        // Results come back under the same keys; a skipped request leaves its key absent, and the
        // safe casts turn that into null.
        requestMulti(requestClosures, { map ->
            /**
             * 拆解结果
             */
            val ad = map["ad"]?.data as? Ad
            floatAdBean = map["floatAd"]?.data as? Ad
            val showEvaluateDialog = map["homeEvaluate"]?.data as? Boolean
            /**
             * 构建弹窗列表
             */
            adDialogList?.addDialogToTask(MainDialogType.AdDialog, ad)
            if (showEvaluateDialog == true) {
                adDialogList?.addDialogToTask(MainDialogType.HomeEvaluateDialog)
            }
            // The float ad is queued only if its expireTimestamp is after the server time: expiry
            // 1000 against server time 900 queues it, while a missing expiry counts as 0. Either
            // branch then notifies the view.
            if ((floatAdBean?.expireTimestamp ?: 0L) > serTime && timeInMillisToDay(serTime) != closeDay) {
                adDialogList?.addDialogToTask(MainDialogType.AdBottomFloat, floatAdBean)
                viewNotify {
                    refreshFreeTrialDialog()
                }
            } else {
                viewNotify {
                    takeSuccessCourse()
                }
            }
        }, finish = {
            viewNotify { showDialogs() }
            firstDialogShow = false
        })

    }

    /**
     * 检查智课评级
     */
    fun checkHomeEvaluate() {
        request({
            ApiClient.retrofit().checkShowScoreMarkDialog()
        }, { response ->
            if (response.data) {
                viewNotify { showSourceMarkDialog() }
            }
        })
    }

    private fun checkLoadAdApi(): Boolean {
        val lastLoadAdApi = SPUtils.getInstance().getLong("last_dialog_ad_date", 0L)

        // True when the stored time falls on a different day from now.
        return !isSameDay(getCurrentTimeInMillis(), lastLoadAdApi)
    }


    /**
     * 注册系统消息监听器
     */
    fun registerSysImMsgCountMonitor() {
        // The callback forwards all five counts to the view unchanged, and the monitor starts at
        // once.
        imSysMsgCountMonitor = ImSysMsgCountMonitor(object : ImSysMsgCountMonitor.SysMsgCountCallback {
            override fun onSysMsgCountUpdate(
                totalCount: Long,
                sysMsgCount: Long,
                couponCount: Long,
                erpDeliveryCount: Long,
                waitPayOrderCount: Long
            ) {
                viewNotify {
                    provideImSysMsgCount(totalCount, sysMsgCount, couponCount, erpDeliveryCount, waitPayOrderCount)
                }
            }

        }).also {
            it.start()
        }
    }

    /**
     * 取消注册系统消息监听器
     */
    fun unRegisterSysImMsgCountMonitor() {
        // After this, refreshSysImMsgCount and fetchWaitPayOrderCount do nothing until the monitor
        // is registered again.
        imSysMsgCountMonitor?.stop()
        imSysMsgCountMonitor = null
    }

    /**
     * 刷新系统消息监听器
     */
    fun refreshSysImMsgCount() {
        imSysMsgCountMonitor?.refresh()
    }

    fun closeBottomAd() {
        SPUtils.getInstance()
            .put(createSpKey("main_bottom_ad_close_time_day"), timeInMillisToDay(serverTime()))
        // Saves today's server day count, which requestDialogApi compares on its next round, and
        // posts a close event for its subscribers.
        EventBus.getDefault().post(CloseHomeDialogEvent())
    }

    fun disposeJump(url: String) {
        when (MbaRouter.decodeRouter(url)) {
            RouterRegex.COURSE_DETAIL -> {
                // For course-detail links the id is cut between the last "/"
                // position, as mapped by indexToHuman, and the last "?".
                if (url.lastIndexOf("/").indexToHuman() < url.length
                    && url.lastIndexOf("?") > url.lastIndexOf("/").indexToHuman()
                ) {
                    val cid = url.substring(url.lastIndexOf("/").indexToHuman(), url.lastIndexOf("?"))
                    // Navigation waits for findCourse to confirm that the course exists.
                    findCourse(cid.toInt(), url)
                }
            }
            // links the AppointRouteInterceptor handed here open their screens past the interceptors
            RouterRegex.INSIST_STUDY_CENTER, RouterRegex.INSIST_RANKING -> MbaRouter.routerWithUrlNotIntercept(url)
            else -> {
                printInfoLog("router url not processed")
            }
        }
    }


    /**
     * MBA 商城的免费试听
     */
    fun freeTrial(refresh: Boolean = false) {
        request({
            ApiClient.retrofit().freeTrial()
        }, {
            viewNotify { showFreeTrialDialog(it.data, refresh) }
        }, loading = true)
    }

    /**
     * 免费领取课程
     */
    fun takeFreeTrial(freeTrialCourse: List<FreeTrialCourse>?) {
        // Only courses with isHave == false are sent, so null counts as owned, and a missing id
        // becomes 0. Null or empty input ends with the already-claimed toast and sends no request.
        val cids = freeTrialCourse?.filter { it.isHave == false }?.map { it.id ?: 0 }
        if (cids.isNullOrEmpty()) {
            toast(R.string.course_yet_get)
            return
        }
        request({ ApiClient.retrofit().takeTrial(TakeCourseBean(cids)) }, {
            // On success it posts BusEvent(114) and a close event, then tells the view the course
            // was taken; on failure the error is toasted.
            EventBus.getDefault().post(BusEvent(114))
            EventBus.getDefault().post(CloseHomeDialogEvent())
            viewNotify { takeSuccessCourse() }
        }, { it.toast() }, loading = true)
    }


    /**
     * Opens the original url without interception, and only when the returned course list is
     * non-empty.
     */
    private fun findCourse(courseId: Int, url: String) {
        request({
            ApiClient.retrofit().getCourseById(courseId)
        }, { response ->
            viewNotify {
                if (response.data?.courseData?.courseList?.isNotEmpty() == true
                ) {
                    MbaRouter.routerWithUrlNotIntercept(url)
                }
            }
        })
    }

    override fun onDestroy() {
        // Dialogs are destroyed and the reference dropped before the base teardown runs.
        adDialogList?.destroyAll()
        adDialogList = null
        super.onDestroy()
    }

    /**
     * 获取新用户信息
     */
    fun fetchNewUserInfo() {
        request({
            ApiClient.retrofit().newUserInfo()
        }, { response ->
            if (response.data.newUser) {
                UserController.saveNewsUser(true)
                UserController.saveNewUserWelfareTime(response.data.timeStamp)
            } else {
                UserController.saveNewsUser(false)
            }
        })
    }

    /**
     * 人工待支付订单
     */
    fun fetchWaitPayOrderCount() {
        request({
            ApiClient.retrofit().countArtificialUnpaidOrder()
        }, {
            // A null count becomes 0, and it is dropped when no monitor is registered.
            imSysMsgCountMonitor?.loadWaitPayOrder(it.data ?: 0)
        })
    }

}
