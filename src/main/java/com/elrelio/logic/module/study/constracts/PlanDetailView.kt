/*
 * The contract PlanDetailPresenter calls: first with the loaded plan details, then with a clue
 * bean and its entrance id.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.PlanDetails

/**
 * 计划详情
 */
interface PlanDetailView : MVPView {

    fun providePlanDetail(detail: PlanDetails)

    fun provideClueConsultData(crmClueBean: CrmClueBean, entranceId: String)
}
