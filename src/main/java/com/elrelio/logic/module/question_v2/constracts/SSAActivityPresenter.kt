/*
 * Presenter for the score-estimate screen: it loads predicted scores and pushes the total and
 * per-subject estimates, school info and AI study status to the view. While the AI plan reports
 * GEN_LOADING, it polls again every 4 seconds. fetchPageData starts this chain and keeps its Job
 * so that onDestroy can cancel the polling. updatePageData fills aidxStudy, schoolUrl and
 * schoolInfo, which the error path and jumpTargetPage read later. regenerateAidxPlan,
 * fetchAiDiagnoseSpecial and payOrder each make one request and then refresh or notify the view.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elneren.common.ext.orZero
import com.elneren.common.util.SPUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.ui.SchoolScoreLineActivity
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIDXStudy
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SubjectPredictScore
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SSAActivityPresenter(view: SSAActivityView) : BaseRCPresenter<SSAActivityView>(view) {

    /**
     * Holds the job of the latest fetch so onDestroy can stop the poll loop. Calling fetchPageData
     * again replaces this reference without cancelling the earlier job.
     */
    private var predictScoreJob: Job? = null

    // AI点评缓存字段
    internal var aidxStudy: AIDXStudy? = null

    /**
     * Holds the keys "icon" and "desc". The icon is either the logo string or, when the logo is
     * empty, a drawable resource id, so readers must handle both types.
     */
    internal var schoolInfo = hashMapOf<String, Any?>()

    var isShowDoctored = false

    var selectedSubjectId = 1

    var needRefresh = false

    /**
     * isLoading decides whether the first request and every poll request show a loading indicator.
     * Only HttpError is caught, including errors from later poll rounds, since they run in the
     * same coroutine. In that case the view gets the last cached aidxStudy with NET_WORK_ERROR.
     */
    fun fetchPageData(isLoading: Boolean) {
        predictScoreJob = launch {
            try {
                if (isActive) {
                    val response =
                        requestAsync(loading = isLoading) { ApiClient.retrofit().getPredictScore() }
                            .data
                    updatePageData(response, isLoading)
                }
            } catch (e: HttpError) {
                viewNotify { provideAIInfo(aidxStudy, AIDXStudy.NET_WORK_ERROR) }
            }
        }
    }

    private suspend fun updatePageData(
        response: SubjectPredictScore,
        showLoading: Boolean
    ) {
        aidxStudy = response.aidxStudy
        viewNotify { bindClick(response.choiceSchoolRouterPath) }
        viewNotify {
            provideLastUpdate(
                lastTime = response.lastDate
            )
        }
        // A missing total is shown as zeros without animation. needAnimation is not called here,
        // so the stored timestamp is left unchanged.
        if (response.totalScore == null) {
            viewNotify {
                provideTotalEstimatedScore(
                    needAnimation = false,
                    entity = ESEntity(0, 0, 0, false)
                )
            }
        } else {
            viewNotify {
                provideTotalEstimatedScore(
                    needAnimation = needAnimation(response.totalScore!!.lastTimestamp),
                    entity = ESEntity(
                        response.totalScore?.subject,
                        response.totalScore?.predictScore ?: -1,
                        response.totalScore?.changeScore ?: 0,
                        response.totalScore != null
                    )
                )
            }
        }
        schoolUrl = response.schoolUrl
        // ifEmpty swaps an empty logo string for the local drawable id.
        schoolInfo["icon"] =
            response.schoolLogo.ifEmpty { R.drawable.iv_ssa_school }
        schoolInfo["desc"] = response.schoolShowTitle
        // Sends three entries in a fixed order: total, guanzong, english. A missing subject
        // becomes predictScore -1, change 0 and flag false, so the view can tell it apart from a
        // real zero.
        viewNotify {
            provideEstimateScore(
                arrayListOf(
                    ESEntity(
                        response.totalScore?.subject,
                        response.totalScore?.predictScore ?: -1,
                        response.totalScore?.changeScore ?: 0,
                        response.totalScore != null
                    ),
                    ESEntity(
                        response.guanzong?.subject,
                        response.guanzong?.predictScore ?: -1,
                        response.guanzong?.changeScore ?: 0,
                        response.guanzong != null
                    ),
                    ESEntity(
                        response.english?.subject,
                        response.english?.predictScore ?: -1,
                        response.english?.changeScore ?: 0,
                        response.english != null
                    )
                ),
                schoolInfo
            )
        }
        // orZero turns a missing aidxStudy or genFlag into flag 0.
        viewNotify { provideAIInfo(response.aidxStudy, response.aidxStudy?.genFlag.orZero()) }

        // AI plan still generating: poll again after a short wait
        if (response.aidxStudy?.genFlag == AIDXStudy.GEN_LOADING) {
            // Each round re-requests and recurses until genFlag is no longer GEN_LOADING. The
            // isActive check, together with delay being cancellable, ends the loop once the job is
            // cancelled.
            delay(4000)
            if (currentCoroutineContext().isActive) {
                updatePageData(
                    response = requestAsync(loading = showLoading) {
                        ApiClient.retrofit().getPredictScore()
                    }.data, showLoading
                )
            }
        }
    }

    fun regenerateAidxPlan() {
        // On success it refetches without a loader, which restarts polling if the new plan is
        // still generating. On failure the view gets GEN_ERROR.
        request(
            call = {
                // 可以让AI点评点重新生成
                ApiClient.retrofit().regenerateAidxPlan()
            },
            success = {
                fetchPageData(isLoading = false)
            },
            error = {
                viewNotify { showError(AIDXStudy.GEN_ERROR) }
            },
            loading = false,
        )
    }

    private var schoolUrl = ""

    fun jumpTargetPage() {
        // Returns silently when no activity is attached. An empty schoolUrl, for example before
        // the first load finishes, falls back to SchoolScoreLineActivity.
        mvpActivity ?: return
        when (schoolUrl.isEmpty()) {
            true -> viewNotify { goActivity(SchoolScoreLineActivity::class.java) }
            else -> MbaRouter.routerWithUrl(schoolUrl)
        }
    }

    fun fetchAiDiagnoseSpecial() {
        request(
            call = {
                ApiClient.retrofit().aiDiagnoseSpecial()
            },
            success = {
                viewNotify { showDoctorDialog(it.data) }
            })
    }

    /**
     * True while the AI-doctor dialog is open; the view reports each dismissal through
     * onDialogRemove.
     */
    var isDoctorDialogShowing = false
        private set

    fun onDialogShow() {
        isDoctorDialogShowing = true
    }

    fun onDialogRemove() {
        isDoctorDialogShowing = false
    }

    /**
     * Opens the course section a diagnose card points at. A section with its own route path goes
     * through the router (the route's screens check purchase and membership); one without a path
     * falls back to buying it through payOrder, which plays it once the order is paid.
     */
    fun splitJumpPath(item: Section) {
        if (item.sectionRoutePath.isNotEmpty()) {
            MbaRouter.routerWithUrl(item.sectionRoutePath)
        } else {
            payOrder(item)
        }
    }

    /**
     * Asks the server to build the AI plan again after generation failed (same call as
     * regenerateAidxPlan).
     */
    fun createAIPlan() = regenerateAidxPlan()

    /**
     * 支付课程
     */
    fun payOrder(item: Section) {
        request(
            call = {
                // 创建订单
                ApiClient.retrofit().placeOrder(
                    PlaceOrderReq(
                        addressId = 0,
                        item.skuId.toString(),
                        1
                    )
                )
            },
            success = {
                if (it.data.getOrderProgressInt() == 4) {
                    // The event is posted and paySuccess is called only when orderProgressInt
                    // equals 4. Any other value leaves the view unchanged.
                    postEvent(BusEvent(68, null))
                    viewNotify { paySuccess(item) }
                }
            },
            loading = true
        )
    }

    /**
     * Example: with stored 1000, a serverTime of 1000 gives false, while 1200 gives true and
     * stores 1200. A stored value of -1 always gives true.
     */
    internal fun needAnimation(serverTime: Long): Boolean {
        val key = "last_update_estimated_score"
        val value = SPUtils.getInstance().getLong(key)
        //使用服务器时间判断是否更新，如果服务器时间大于本地时间才显示动画，否则不显示
        val result = !(value != -1L && serverTime <= value)
        if (result) {
            SPUtils.getInstance().put(key, serverTime)
        }
        return result
    }

    override fun onDestroy() {
        // Cancelling stops any pending delay and the recursive poll before the base cleanup runs.
        predictScoreJob?.cancel()
        predictScoreJob = null
        super.onDestroy()
    }
}
