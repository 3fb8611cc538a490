/*
 * Fetches plan cards for one status type and flattens them into a single list of mixed adapter
 * items for the view. The request result goes to handleMissionList, which builds the list on the
 * IO dispatcher through assembleCardList. It then hands the finished list to the view on the main
 * thread via providePlanCard. Sections always appear in a fixed order: the single card, then
 * lessons, then study cards.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isNull
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanCardEntity
import com.elrelio.logic.module.study.PlanCardTagEntity
import com.elrelio.logic.module.study.PlanCardTipsEntity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.PlanCardWrap
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlanListFragmentPresenter(
    view: PlanListFragmentView
) : BaseRCPresenter<PlanListFragmentView>(view) {

    fun fetchMissionList(planStatusType: Int) {
        request(
            {
                ApiClient.retrofit().fetchNewPlanList(planStatusType)
            },
            { resp ->
                handleMissionList(planStatusType, resp.data)
            }
        )
    }

    private fun handleMissionList(
        planStatusType: Int,
        wrap: PlanCardWrap
    ) {
        // Assembly runs off the main thread, and outList is local to this coroutine, so the view
        // only receives it once it is fully built.
        launch(Dispatchers.IO) {
            val outList = mutableListOf<MultiItemEntity>()
            assembleCardList(
                planStatusType,
                wrap.primaryMisson,
                wrap.planMission,
                wrap.lessonMission,
                outList
            )
            viewNotifyMain {
                providePlanCard(outList)
            }
        }
    }

    /**
     * Appends to outList instead of returning a list; each section starts with a tag item whose
     * type code matches its cards, and a null or empty section adds nothing.
     */
    private fun assembleCardList(
        planStatusType: Int,
        dx: PlanCardBean?,
        studyList: List<PlanCardBean>?,
        lessonList: List<LessonPlanPreResp>?,
        outList: MutableList<MultiItemEntity>
    ) {
        // This tag's count is always 0.
        if (!dx.isNull()) {

            outList.add(
                PlanCardTagEntity(
                    17,
                    planStatusType,
                    getString(R.string.plan_type_dx_name),
                    0,
                    false
                )
            )

            outList.add(
                PlanCardEntity.convert(
                    17,
                    planStatusType,
                    dx!!
                )
            )

        }

        // The lesson tag's count is the full list size, so three lessons give a tag with count 3
        // followed by three cards.
        if (!lessonList.isNullOrEmpty()) {
            outList.add(
                PlanCardTagEntity(
                    19,
                    planStatusType,
                    getString(R.string.plan_type_lesson_name),
                    lessonList.size,
                    false
                )
            )
            lessonList.forEach {
                outList.add(
                    PlanCardEntity.convert(
                        19,
                        planStatusType,
                        it
                    )
                )
            }
        }

        if (!studyList.isNullOrEmpty()) {
            // the tag shows how many study cards can be edited
            val edit = studyList.count { it.editable }
            outList.add(
                PlanCardTagEntity(
                    18,
                    planStatusType,
                    getString(R.string.plan_type_study_name),
                    edit,
                    false
                )
            )
            studyList.forEach {
                outList.add(
                    PlanCardEntity.convert(
                        18,
                        planStatusType,
                        it
                    )
                )
            }
            // The tips item follows the last study card only for status type 2, and only when
            // study cards exist.
            if (planStatusType == 2) {
                outList.add(PlanCardTipsEntity(18, planStatusType))
            }
        }
    }
}
