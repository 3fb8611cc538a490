/*
 * Loads a plan's items for one of two plan types, keeps the order as loaded, gives the view
 * id-to-name pairs to reorder, and then either closes the view when the order is unchanged or
 * posts the new order. fetchMissionList must run first, because it sets planType and fills
 * defaultSortPlan, and orderPlan and postSortPlan both read them. Network calls go through
 * request, and results reach the view through viewNotify.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ResortPlanBody
import com.elrelio.service_lib.api.bean.ResortPlanBody.SortPlan
import com.elrelio.service_lib.client.ApiClient

class PlanAdjustPresenter(view: PlanAdjustView) :
    BaseRCPresenter<PlanAdjustView>(view) {
    /**
     * Set only by fetchMissionList; while it is null, or any value other than 18 or 19,
     * postSortPlan sends nothing.
     */
    private var planType: Int? = null
    /**
     * The order as loaded from the server; orderPlan compares the edited list against it index by
     * index.
     */
    val defaultSortPlan = arrayListOf<SortPlan>()

    //planType 18：任务  19：课程
    fun fetchMissionList(planType: Int) {
        this.planType = planType
        request(call = { ApiClient.retrofit().fetchNewPlanList(1) }, success = {
            if (planType == 18) {
                it.data.planMission?.let {
                    // Cleared before the refill so that repeated fetches don't append duplicates.
                    defaultSortPlan.clear()
                    defaultSortPlan.addAll(it.map { mission ->
                        SortPlan(dxRole = mission.dxRole, sortFlag = mission.sortFlag)
                    })
                    viewNotify {
                        provideJoinList(
                            it.map { cell ->
                                cell.dxRole to cell.dxName
                            }
                        )
                    }
                }
            } else if (planType == 19) {
                it.data.lessonMission?.let {
                    defaultSortPlan.clear()
                    defaultSortPlan.addAll(it.map { mission ->
                        SortPlan(
                            courseId = mission.courseId.toString(),
                            sortFlag = mission.sortFlag
                        )
                    })
                    viewNotify {
                        provideJoinList(
                            it.map { cell ->
                                cell.courseId.toString() to cell.courseTitle
                            }
                        )
                    }
                }
            }
        })
    }


    fun orderPlan(joinList: List<Pair<String, String>>) {
        // A size mismatch skips the comparison and always posts the new order.
        if (defaultSortPlan.size == joinList.size) {
            var sortChange = true
            joinList.forEachIndexed { index, pair ->
                if ((if (planType == 19) defaultSortPlan[index].courseId else defaultSortPlan[index].dxRole) != pair.first) {
                    sortChange = false
                }
            }
            if (sortChange) {
                // The order is unchanged, so the view is closed without a network call.
                viewNotify { finish() }
                return
            }
        }
        postSortPlan(joinList)
    }

    private fun postSortPlan(
        joinList: List<Pair<String, String>>
    ) {
        val sortPlan = arrayListOf<SortPlan>()
        when (planType) {
            19 -> {
                // sortFlag counts down from size minus 1, so with three items the first gets 2,
                // the second 1 and the last 0.
                joinList.forEachIndexed { index, pair ->
                    sortPlan.add(
                        SortPlan(
                            courseId = pair.first,
                            sortFlag = (joinList.size - 1) - index
                        )
                    )
                }
                // Lesson ids go in the lessonList field; both branches call sortSuccess only
                // when the request succeeds.
                request(call = { ApiClient.retrofit().resortLesson(ResortPlanBody(lessonList = sortPlan)) },
                    success = {
                        viewNotify { sortSuccess() }
                    }
                )
            }
            18 -> {
                joinList.forEachIndexed { index, pair ->
                    sortPlan.add(
                        SortPlan(
                            dxRole = pair.first,
                            sortFlag = (joinList.size - 1) - index
                        )
                    )
                }
                request(call = { ApiClient.retrofit().resortMission(ResortPlanBody(sortPlan)) },
                    success = {
                        viewNotify { sortSuccess() }
                    }
                )
            }
        }

    }

}
