/*
 * Fetches weekly weak-point data and places section orders, handing the results to an
 * AIStudySituationImprovePlanView. getFeebleList flattens the weeks into one multi-type list in
 * which each week is followed by its weak points, and gives each weak point its own nested list of
 * course and practice items. payOrder orders one unit of a section's SKU and notifies the view
 * only at progress 4. Both requests show loading.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.KnowledgeTaskItem
import com.elrelio.logic.module.question_v2.adapter.KnowledgeTaskTitleItem
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient

class AIStudySituationImprovePlanPresenter(view: AIStudySituationImprovePlanView) :
    BaseRCPresenter<AIStudySituationImprovePlanView>(view) {

    fun getFeebleList(weekStart: String) {
        request(
            {
                ApiClient.retrofit().getFeebleList(weekStart)
            },
            {
                val dataList = mutableListOf<MultiItemEntity>()
                it.data.forEach { week ->
                    dataList.add(week)
                    // A null week or section list is skipped, so such a week contributes only its
                    // own entry.
                    week.feebleList?.forEach { feeble ->
                        feeble.sectionAdapterList = mutableListOf<MultiItemEntity>().apply {
                            // Each section shows its title and a duration label; a timeLongName of
                            // 20分钟 gives 时长20分钟, and a missing videoInfo gives 时长null.
                            val list = feeble.sectionList?.map { section ->
                                KnowledgeTaskItem(
                                    section.title,
                                    "时长${section.videoInfo?.timeLongName}",
                                    section = section
                                )
                            }

                            // The course heading appears only when sections exist, so a weak point
                            // without them starts at the practice heading.
                            if (!list.isNullOrEmpty()) {
                                add(
                                    KnowledgeTaskTitleItem(
                                        "课程学习",
                                        R.drawable.ic_knowledge_ke_cheng_xue_xi
                                    )
                                )
                                addAll(list)
                            }

                            // The practice heading and item are always added, so every nested list
                            // has at least two entries.
                            add(
                                KnowledgeTaskTitleItem(
                                    "做题推荐",
                                    R.drawable.ic_knowledge_fang_an_ti_sheng, "按个人数据动态推题"
                                )
                            )
                            // The final flag marks the practice done when examFinishTime is
                            // non-blank.
                            add(
                                KnowledgeTaskItem(
                                    feeble.knowSpecialName,
                                    "共${feeble.examCnt}题",
                                    feeble.examLabelList,
                                    feeble.examUrl,
                                    !feeble.examFinishTime.isNullOrBlank()
                                )
                            )
                        }
                        dataList.add(feeble)
                    }
                }

                // The view receives the whole flattened list once.
                viewNotify {
                    feebleList(dataList)
                }
            },
            loading = true)
    }

    fun payOrder(item: Section) {
        request({
            ApiClient.retrofit()
                .placeOrder(PlaceOrderReq(skuId = item.skuId.toString(), num = 1))
        }, success = {
            if (it.data.getOrderProgressInt() == 4) {
                // Reached only when order progress equals 4; bus event 68 is posted before the
                // view hears of the purchase.
                postEvent(BusEvent(68, null))
                viewNotify {
                    paySuccess(item)
                }
            }
        }, loading = true)

    }
}
