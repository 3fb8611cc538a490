/*
 * Lists the actions the plan adapters pass back to the hosting screen: taps on materials, exams,
 * training, live tasks and papers, plan consulting, joining, and expand or collapse.
 */
package com.elrelio.logic.module.study.adapter

import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.Taskd

interface StudyPlanAdapterCallBack {
    fun onDatumClick(isDX: Boolean, problemId: Int)
    fun onExamClick()
    fun onTrainingClick()
    fun onLiveClick(taskd: Taskd, itemPosition: Int)
    fun onPlanConsult(plan: PlanEntity)
    fun onPaperClick(paperId: String, downSucc: () -> Unit)

    fun onJoinPlanClick(data: PlanCardBean)

    /**
     * expanded carries the state after the toggle, because expandedItemClick passes !isExpanded.
     */
    fun onExpandedClick(planId: String, expanded: Boolean)
}
