/*
 * Drives a course directory screen: it reads a course id from the intent and loads that course's
 * detail. A bought course goes to the view; an unbought one sends the user to the purchase screen.
 * Most later actions, such as navigation, sharing, download and consultation, read the cached
 * courseDetail and do nothing until it is loaded. A download observer is registered in onCreate
 * and removed in onDestroy, and it keeps the section download states in CourseCacheModel in step
 * with the download manager. Live-class reminders are toggled on the server, and when the server
 * asks for an extra subscription step, the next onResume checks the status again.
 */
package com.elrelio.logic.module.course.new_course.contracts

import android.content.Intent
import android.os.Bundle
import com.elneren.common.ext.isTrue
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.new_course.ui.CourseFilesActivity
import com.elrelio.logic.module.course.new_course.ui.CourseNoteActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.CourseIntroActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.MbaDbHelper
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.vodDownload.DefaultDownloadObserver
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CourseDirectoryPresenter(view: CourseDirectoryView) : BaseRCPresenter<CourseDirectoryView>(view) {

    /**
     * Stays empty until parseParam runs, and both the detail request and the download observer key
     * on it.
     */
    var courseId: String = ""
        private set
    var courseDetail: CourseDetail? = null
        private set
    /**
     * These three join-plan fields are set only when a loaded course is bought.
     */
    var hasJoinPlan = false
    var joinPlanEnable = false
    var joinPLanUrl: String = ""
    private var isFullBrowsing = false // 是否全屏播放
    /**
     * Set in subscribeLive when the server needs an outside subscription step, so that returning
     * to the screen triggers one status check.
     */
    private var isSubscribe = false // 是否订阅直播
    /**
     * Taken from the "isFirstBuy" extra and false when the extra is absent.
     */
    var showPayDialog = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The observer field is initialised during construction, so it already exists here even
        // though it is declared further down.
        MbaDownloadManager.get().subjectTask(defaultDownloadObserver)
    }

    fun courseTitle() = courseDetail?.title

    fun parseParam(intent: Intent) {
        // A missing extra leaves courseId empty.
        courseId = intent.getStringExtra("course_id") ?: ""
        showPayDialog = intent.getBooleanExtra("isFirstBuy", false)
    }

    override fun onResume() {
        super.onResume()
        if (isSubscribe) {
            // The flag is cleared before querying, so each subscription round trip gets a single
            // check.
            isSubscribe = false
            querySubscribeStatus()
        }
    }

    fun setFullBrowsing(flag: Boolean) {
        isFullBrowsing = flag
    }

    /**
     * 获取课程详情
     */
    fun fetchCourseDetails(loading: Boolean = true) {
        request({
                    ApiClient.retrofit().courseDetail(courseId)
                }, {
                    // The detail is cached whatever isBuy is; if isBuy is null, neither branch
                    // below runs.
                    courseDetail = it.data

                    if (courseDetail?.isBuy == true) {
                        viewNotify {
                            joinPlanEnable = it.data.dxLessonEnable != 0
                            hasJoinPlan = it.data.dxLessonJoined
                            joinPLanUrl = it.data.dxLessonRelaUrl
                            provideCourseDetails(it.data)
                        }
                    }

                    if (courseDetail?.isBuy == false) {
                        viewNotify {
                            goActivity(
                                    CoursePurchaseActivity::class.java, arrayOf(
                                    "course_id" to courseId
                            ), true
                            )
                        }
                    }
                }, {
                    // On failure the error is toasted and courseDetail keeps its previous value.
                    it.toast()
                },loading = loading)
    }

    fun loadConsultInfoForDialog() {
        // If the detail is not loaded yet, the clue falls back to an empty key and course id 0.
        val exchangeClue = CrmClue.COURSE_AFTER_SALE_POPUP.buildCrmClueBean(
                courseDetail?.sku?.wechatCrmKey ?: "", 1, courseDetail?.id ?: 0
        )
        request({
                    ApiClient.retrofit().exchangeCrmWechatCodeUrl(bean = exchangeClue)
                }, {
                    // The display texts are written onto the returned object before it reaches the
                    // view, and the failure callback below does nothing, so no dialog appears
                    // then.
                    viewNotify {
                        it.data.apply {
                            // A free sku shows the enrolment-success text, and any other sku shows
                            // the purchase-success text.
                            successDoc = if (courseDetail?.sku?.isFree.isTrue()) {
                                getString(R.string.course_pay_success_enrol_success)
                            } else {
                                getString(R.string.course_pay_success_buy_success)
                            }
                            titleDoc = courseDetail?.sku?.leadWechatTitleAfter ?: ""
                            consultDoc = courseDetail?.sku?.leadWechatTextAfter ?: ""
                            btnDoc = courseDetail?.sku?.consultDoc ?: ""
                        }
                        provideConsultInfo(it.data, "buy_success_dialog")
                    }
                }, {
                })
    }

    fun onConsultCourse() {
        ClueUtils.jumpConsultMiniProgram(
                courseDetail?.sku?.wechatCrmKey, courseDetail?.sku?.consultRoutePath, "buy_success_dialog"
        ) { pid, result ->
            val exchangeClue = CrmClue.COURSE_AFTER_SALE_POPUP.buildCrmClueBean(pid, 1, courseDetail!!.id)
            request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(bean = exchangeClue)
                    }, {
                        // The callback gets the exchanged data on success and null on failure.
                        result.invoke(it.data)
                    }, {
                        result.invoke(null)
                    })
        }
    }

    fun jumpContactTeacher() {
        // Same flow as onConsultCourse, but it uses the after-sale clue and source, and course id
        // 0 when no detail is loaded.
        ClueUtils.jumpConsultMiniProgram(
                courseDetail?.sku?.wechatCrmKey, courseDetail?.sku?.consultRoutePath, "course_after_sale"
        ) { pid, result ->
            val exchangeClue = CrmClue.COURSE_AFTER_SALE
                    .buildCrmClueBean(pid, 1, courseDetail?.id ?: 0)
            request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(bean = exchangeClue)
                    }, {
                        result.invoke(it.data)
                    }, {
                        result.invoke(null)
                    })
        }
    }

    fun onShareCourse() {
        courseDetail?.let { course ->
            viewNotify { showShareDialog(course) }
        }
    }

    fun jumpIntroPage() {
        courseDetail?.let { course ->
            viewNotify {
                // Started with request code 0, so the result comes back to the view under that
                // code.
                goActivityForResult(CourseIntroActivity::class.java, 0, "course_id" to course.id
                        .toString())
            }
        }
    }

    fun jumpTeachingPage() {
        courseDetail?.let { course ->
            viewNotify {
                goActivity(CourseFilesActivity::class.java, arrayOf(
                        "course_id" to course.id.toString()
                ))
            }
        }
    }

    fun jumpNotePage() {
        courseDetail?.let { course ->
            viewNotify {
                goActivity(CourseNoteActivity::class.java, arrayOf(
                        "course_id" to course.id.toString(),
                        "course_name" to course.title
                ))
            }
        }
    }

    fun processPlayerMenuDownload() {
        courseDetail?.let { course ->
            val model = MbaDbHelper.createCourseModel(course)
            viewNotify { onDownload(model) }
        }
    }

    override fun onDestroy() {
        // The observer is removed before the shared section cache is cleared, so no callback
        // writes into it after teardown.
        MbaDownloadManager.get().removeTaskObserver(defaultDownloadObserver)
        CourseCacheModel.clear()
        super.onDestroy()
    }

    private var defaultDownloadObserver: DefaultDownloadObserver = object : DefaultDownloadObserver() {

        override fun onDownloadStateChange(state: Int, task: DownloadTask) {
            // Every state change copies the reported state onto the cached section whose id equals
            // task.sectionId().
            CourseCacheModel.getSectionList(courseId)
                    .firstOrNull { it.id == task.sectionId() }?.let { section ->
                        section.downloadState = state
                    }
        }

        override fun onDeleteAll() {
            super.onDeleteAll()
            // After a delete-all, the stored section states are reread from the database on the IO
            // dispatcher and copied onto cached sections with matching ids; a null result changes
            // nothing.
            launch(Dispatchers.IO) {
                val list = sqlExecute {
                    cMbaDao.querySectionByCourseId(courseId)
                }
                list?.forEach {
                    CourseCacheModel.getSectionList(courseId)
                            .firstOrNull { section -> section.id == it.id }
                            ?.let { section -> section.downloadState = it.downloadState }
                }
            }
        }
    }

    /**
     * 预约直播课程
     */
    fun subscribeLive() {
        if (courseDetail?.id == null) return
        // Only an explicit isBuy of false stops here, so a null isBuy still sends the request.
        if (courseDetail?.isBuy == false) {
            toastShort(R.string.course_not_join_alert)
            return
        }
        request({
            ApiClient.retrofit().subscribeRemind(
                courseDetail?.id.toString(), !(courseDetail?.subscribeRemind == 1)
            )
        }, {
            // Cancelling: only a response that is no longer 1 marks the course 2 (unsubscribed),
            // toasts, updates the view and posts event 111.
            if (this.courseDetail?.subscribeRemind == 1) {
                if (it.data.subscribeRemind != 1) {
                    this.courseDetail?.subscribeRemind = 2
                    toastShort(R.string.course_subscribe_cancel)
                    viewNotify { updateSubscribe(false) }
                    postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                }
            } else {
                // Subscribing: when remindOfficial is true, the course counts as subscribed only
                // if the response returns 1.
                if (it.data.remindOfficial) {
                    if (it.data.subscribeRemind == 1) {
                        this.courseDetail?.subscribeRemind = 1
                        viewNotify { updateSubscribe(true) }
                        postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                    }
                } else {
                    // Otherwise the view opens the returned url, and onResume re-queries once the
                    // user comes back.
                    isSubscribe = true
                    viewNotify { needSubscribeService(it.data.url) }
                }
            }
        })
    }

    /**
     * 查询课程是否已订阅
     */
    private fun querySubscribeStatus() {
        if (courseDetail?.id == null) return
        request({
            ApiClient.retrofit().subscribeCheck(courseDetail?.id.toString())
        }, {
            // A response of 1 means subscribed; any other value toasts a hint instead, and the
            // view is updated in both cases.
            if (it.data == 1) {
                courseDetail?.subscribeRemind = 1
                postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
            } else {
                toastShort(R.string.course_subscribe_later_select)
            }
            viewNotify { updateSubscribe(it.data == 1) }
        })
    }
}
