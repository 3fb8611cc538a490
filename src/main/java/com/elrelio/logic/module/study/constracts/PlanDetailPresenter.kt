/*
 * Loads a plan's details for a role, keeps them for reporting and clue building, and handles
 * joining the plan. queryMissionDetail stores the role and details, then passes the details to the
 * view. joinPlan needs that stored role; it keeps the join result, gives the view a clue bean
 * built from the returned key, posts a bus event, and queries the details again after one second.
 * Clue beans use the current plan id, or 0 before details load. onDestroy clears the shared
 * PlanCacheModel before the base teardown.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.PlanCacheModel
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.PlanDetails
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 计划详情
 */

class PlanDetailPresenter(view: PlanDetailView) : BaseRCPresenter<PlanDetailView>(view) {

    //计划dxRole
    var dxRole: String? = null
        private set

    var planDetails: PlanDetails? = null
        private set
    private var joinPlanResult: JoinPlanResult? = null

    fun getJoinPlanResult() = joinPlanResult

    /**
     * Before details load, the values fall back to "", -1 and "false". whether_join is sent as a
     * string, for example "true".
     */
    fun reportData(): Map<String, Any> {
        return mutableMapOf("plan_name" to (planDetails?.dxName ?: ""),
                "plan_id" to (planDetails?.id ?: -1),
                "whether_join" to ("${planDetails?.joinFlag ?: false}"))
    }

    /**
     * 请求计划详情
     */
    fun queryMissionDetail(dxRole: String) {
        this.dxRole = dxRole
        request({ ApiClient.retrofit().queryMissionDetail(dxRole) }, {
            planDetails = it.data
            viewNotify { providePlanDetail(it.data) }
        })
    }

    /**
     * 点击立即加入
     */
    fun joinPlan() {
        // Without a role stored by queryMissionDetail, a join request is never sent.
        if (dxRole == null) {
            return
        }
        request({ ApiClient.retrofit().joinPlan(dxRole!!) }, {
            joinPlanResult = it.data
            //上报成交
            onReportClueAndAddWechat(it.data.wechatCrmKey ?: "")
            toast(R.string.join_plan_success)
            postEvent(BusEvent(BusEvent.EVENT_PLAN_JOIN_SUCCESS))
            // 延迟一秒后刷新计划详情
            launch(Dispatchers.IO) {
                delay(1000)
                queryMissionDetail(dxRole!!)
            }
        })
    }

    /**
     * 激活线索方法
     */
    fun onConsult(crmKey: String?, wechatUrl: String?) {
        ClueUtils.jumpConsultMiniProgram(crmKey, wechatUrl, "plan_details") { key, callback ->
            val bean = CrmClue.PLAN_DETAILS.buildCrmClueBean(key, 10, planDetails?.id ?: 0)
            // If the exchange fails, the callback is invoked with null, so the jump flow still
            // gets an answer.
            request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean)},{ callback.invoke(it.data)}, { _ ->
                callback.invoke(null)
            })
        }
    }

    /**
     * 上报线索并且添加微信
     * @param crmKey 名单密钥
     */
    fun onReportClueAndAddWechat(crmKey: String) {
        val bean = CrmClue.PLAN_AFTER_SALE_POPUP.buildCrmClueBean(
                crmKey, 10, planDetails?.id ?: 0)
        viewNotify { provideClueConsultData(bean, "add_plan_success") }
    }

    override fun onDestroy() {
        PlanCacheModel.clear()
        super.onDestroy()
    }
}
