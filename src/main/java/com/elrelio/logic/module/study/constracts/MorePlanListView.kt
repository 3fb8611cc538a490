/*
 * Callbacks a plan list screen receives: feedback reasons with a role, refresh requests, feedback
 * completion, clue consultation data with an entrance id and an optional join result, and closing
 * the change-time dialog.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.PlanFeedbackReasonBean

interface MorePlanListView:MVPView {

    // 展示计划反馈
    fun showPlanFeedbackDialog(data:List<PlanFeedbackReasonBean> , role:String)

    //是否需要刷新全部页面数据
    fun needRefreshList(isRefreshAll:Boolean)

    // feedback提交完成后调用
    fun commitFeedbackSuccess()

    //  线索咨询数据返回
    fun provideClueConsultData(crmClueBean: CrmClueBean, entranceId:String, joinPlanResult:JoinPlanResult?)


    //  关闭修改时间弹窗
    fun dismissChangeTimeDialog()

}
