/*
 * Presenter for the GK recommend screen: it forwards shared big-label updates to the view, loads
 * the sidebar and bottom ads and claims free trial courses. Every result reaches the view through
 * viewNotify. The bottom ad's close day is kept in SPUtils under a project-scoped key, and
 * fetchBottomAD compares against the value closeBottomAd writes. Labels only arrive after onCreate
 * has subscribed.
 */
package com.elrelio.logic.module.gk.constracts

import android.os.Bundle
import com.elneren.common.util.SPUtils
import com.elneren.common.util.timeInMillisToDay
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.CloseHomeDialogEvent
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.DefaultCourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.HomeUIState
import com.elrelio.logic.module.course.homedata.OnNotifyHomeDataResult
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.FreeTrialCourse
import com.elrelio.service_lib.api.bean.TakeCourseBean
import com.elrelio.service_lib.client.ApiClient
import org.simple.eventbus.EventBus

class GKRecommendPresenter(view: GKRecommendView) : BaseRCPresenter<GKRecommendView>(view) {

    /**
     * Built on the presenter's coroutineContext; label subscription below happens only when this
     * is a DefaultCourseHomeDataProcessor.
     */
    private val homeDataProcessor = CourseHomeDataProcessor.default(coroutineContext)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        //订阅公共大标签
        (homeDataProcessor as? DefaultCourseHomeDataProcessor)?.let { defaultProcessor ->
            val stateFlow = defaultProcessor.viewModel.getStateFlow(HomeUIState.BigLabelState::class.java)
            // If no BigLabelState flow is registered, nothing is subscribed and provideLabel is
            // never called.
            if (stateFlow != null) {
                defaultProcessor.viewModel.subscribe(stateFlow, object : OnNotifyHomeDataResult {
                    // A null list is dropped, but an empty list is still passed to provideLabel.
                    override fun onCourseLabel(courseLabels: List<CourseLabel>?) {
                        courseLabels?.let { labels ->
                            viewNotify {
                                provideLabel(labels.toMutableList())
                            }
                        }
                    }

                    override fun isOverdue(): Boolean {
                        // 不是GK项目时视为过期
                        return !ProjectController.isGK()
                    }
                }, null)
            }
        }
    }

    /**
     * 右侧边栏广告推荐
     */
    fun fetchRightSideAD() {
        request({
            //7侧边栏 5底部
            ApiClient.retrofit().appAd(7)
        }, { resp ->
            resp.data?.let { ad -> viewNotify { showSidebarAd(ad) } }
        })
    }

    /**
     * 底部广告推荐
     */
    fun fetchBottomAD() {
        val serverTime = serverTime()
        //获取存储的广告关闭日期
        val closeTime = SPUtils.getInstance().getInt(createSpKey("main_bottom_ad_close_time_day"), 0)
        // Both values are day numbers from timeInMillisToDay, so a close made earlier today
        // matches and skips the request entirely: neither the ad nor the course prompt appears.
        val todayDay = timeInMillisToDay(serverTime)
        if (todayDay != closeTime) {//当天没有关闭
            request({
                //7侧边栏 5底部
                ApiClient.retrofit().appAd(5)
            }, { resp ->
                val expireTimestamp = resp.data?.expireTimestamp ?: 0L
                //过期时间在当前时间之后，则是在有效时间内
                if (expireTimestamp > serverTime
                    && todayDay != closeTime
                ) {//没有关闭显示
                    val data = resp.data
                    viewNotify {
                        showBottomAD(data)
                        refreshFreeTrialDialog()
                    }
                } else {//没有底部广告，则弹课程
                    // Reached for an expired or missing ad, so the view gets the course prompt
                    // instead.
                    viewNotify { takeSuccessCourse() }
                }
            })
        }
    }

    //关闭底部广告
    fun closeBottomAd() {
        // Stores the server-day value, not a timestamp, so that fetchBottomAD's equality check
        // hides the ad for the rest of that day.
        SPUtils.getInstance()
            .put(createSpKey("main_bottom_ad_close_time_day"), timeInMillisToDay(serverTime()))
        //通知关闭
        EventBus.getDefault().post(CloseHomeDialogEvent())
    }

    /**
     * 获取免费课程
     */
    fun freeTrial(refresh: Boolean = false) {
        request({
            ApiClient.retrofit().freeTrial()
        }, { resp ->
            viewNotify {
                // Null data is passed through, and refresh is forwarded unchanged for the view to
                // act on.
                showFreeTrialDialog(resp.data, refresh)
            }
        }, loading = true)
    }

    /**
     * 领取免费课程
     */
    fun takeFreeTrial(freeTrialCourse: List<FreeTrialCourse>?) {
        //筛选未拥有的课程id
        val noStockFree = freeTrialCourse?.filter { it.isHave == false }?.map { it.id ?: 0 }
        // Only items with isHave exactly false are kept, and null ids become 0. For example,
        // [3:false, 4:true, 5:null] gives [3]. A null or fully owned list only toasts.
        if (noStockFree.isNullOrEmpty()) {
            toast(R.string.course_yet_get)
            return
        }
        // On success BusEvent(114) and the close event are posted before the view update, and
        // failures toast their own message.
        request({
            ApiClient.retrofit().takeTrial(TakeCourseBean(noStockFree))
        }, success = { _ ->
            EventBus.getDefault().post(BusEvent(114))
            EventBus.getDefault().post(CloseHomeDialogEvent())
            viewNotify {
                takeSuccessCourse()
            }
        }, error = { it.toast() }, loading = true)
    }

}
