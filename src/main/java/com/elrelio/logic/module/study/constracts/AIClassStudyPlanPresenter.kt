/*
 * Drives an AI study-plan screen: it loads the stage list, then the chosen stage's plan, then one
 * week's plan, and hands each result to the view as ready-made list items. fetchStagePlanLabel
 * starts the chain and calls getStagePlanByIndex. That call stores the stage index and status,
 * which getWeekInfoByIndex and onRefresh later read. So a week request or a summary sync does
 * nothing until a stage has been loaded. Each step replaces what the view showed for that level
 * rather than merging into it.
 */
package com.elrelio.logic.module.study.constracts

import android.graphics.Color

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.study.adapter.AIPlanWeekInfo
import com.elrelio.logic.module.study.adapter.AIStageDescriptionBean
import com.elrelio.logic.module.study.adapter.AIStageSubjectBean
import com.elrelio.logic.module.study.adapter.SubjectBlockBean
import com.elrelio.logic.module.study.adapter.SubjectScore
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AidxStageSubjectVo
import com.elrelio.service_lib.client.ApiClient

class AIClassStudyPlanPresenter(view: AIClassStudyPlanView) : BaseRCPresenter<AIClassStudyPlanView>(view) {
    /**
     * Set only by getStagePlanByIndex before its request is sent; null until the first stage is
     * chosen, which makes week loads and refreshes no-ops.
     */
    private var curStageIndex: Int? = null
    /**
     * Status of the last loaded stage plan; getWeekInfoByIndex reads it to decide unlocking, so it
     * must come from the same stage as curStageIndex.
     */
    private var curStageStatus: Int = 0
    /**
     * Builds one bubble tab per stage, with the word 阶段 stripped from the short name, then loads
     * the default stage's plan.
     */
    fun fetchStagePlanLabel() {
        request({ ApiClient.retrofit().getStageDictList() }, { resp ->
            resp.data?.let { stageList ->
                val tabItem = stageList.map {
                    BubbleTabItem(it.stageName.toString(), it.dateSpan, it.stageIndex,
                        shortText = it.stageName?.replace("阶段", ""))
                }
                // Picks the first stage whose status is 1, else the first stage. For stages
                // [{index 1, status 2}, {index 2, status 1}] this gives 2, and the tab position
                // below becomes 1. An empty list gives null, so the tab position is -1 and no plan
                // is requested.
                val curTagPosition = stageList.firstOrNull { it.stageStatus == 1 }?.stageIndex
                    ?: stageList.firstOrNull()?.stageIndex
                // Matches by tag, not by list position, because stage indexes need not equal
                // positions.
                val tabSelectIndex = tabItem.indexOfFirst { it.tag == curTagPosition }
                viewNotify {
                    provideStagePlanLabel(tabItem, tabSelectIndex)
                }
                getStagePlanByIndex(curTagPosition)
            }
        })
    }

    /**
     * Loads a stage plan and rebuilds the whole list: one description item followed by one item
     * per subject. When the stage status is not 0, it also picks a week and loads it.
     */
    fun getStagePlanByIndex(stageIndex: Int?) {
        stageIndex?.let { index ->
            curStageIndex = index
            request({ ApiClient.retrofit().getStagePlanByIndex(index) }, { stagePlanResp ->
                stagePlanResp.data?.takeIf { curStageIndex == index }?.let { stagePlan ->
                    //status 为 0 时不显示本周
                    curStageStatus = stagePlan.stageStatus

                    // The description item always comes first, so the view can rely on position 0
                    // being the stage summary.
                    val planList = arrayListOf<MultiItemEntity>(AIStageDescriptionBean(
                        stagePlan.aimStageAi ?: "",
                        stagePlan.timeArrange ?: "",
                        stagePlan.spanArrange ?: "",
                        stagePlan.contentAi ?: "",
                        stagePlan.summaryAi ?: "",
                        stagePlan.stageStatus,
                        stagePlan.aiSummaryStatus,
                        stagePlan.aiSummaryEnable ?: false
                    ))

                    // For stage index 3 or subject id 4, the block list leaves out the 考点数量 block
                    // and keeps only the duration and question blocks. Every other case gets all
                    // three.
                    stagePlan.subjectList?.forEach { subjectVo ->
                        val divideBlockList = if (index != 3 && subjectVo.subjectId != 4) {
                            arrayListOf(
                                SubjectBlockBean("考点数量",
                                    subjectVo.knowSpecialCntFinish?.toString() ?: "",
                                    subjectVo.knowSpecialCntTotal?.toString() ?: ""),
                                SubjectBlockBean("课程时长",
                                    subjectVo.courseTimeLongFinishName ?: "",
                                    subjectVo.courseTimeLongTotalName ?: ""),
                                SubjectBlockBean("习题数量",
                                    subjectVo.quesCntFinish?.toString() ?: "",
                                    subjectVo.quesCntTotal?.toString() ?: ""))
                        } else {
                            arrayListOf(
                                SubjectBlockBean("课程时长",
                                    subjectVo.courseTimeLongFinishName ?: "",
                                    subjectVo.courseTimeLongTotalName ?: ""),
                                SubjectBlockBean("习题数量",
                                    subjectVo.quesCntFinish?.toString() ?: "",
                                    subjectVo.quesCntTotal?.toString() ?: ""))
                        }
                        // The score line depends on the stage status. Status 1 shows both current
                        // and target: with scoreCurName "85" and scoreReachName "120" it reads
                        // 当前85分/达标120分, with the numbers at 16 and the labels at 13. Other
                        // statuses show only 达标120分.
                        val subjectBean = AIStageSubjectBean(
                            stagePlan.stageStatus,
                            subjectVo.summaryAi ?: "",
                            subjectVo.subjectId ?: 0,
                            stagePlan.stageStatus,
                            divideBlockList,
                            if (stagePlan.stageStatus == 1)
                                SpanUtils().append("当前")
                                    .setForegroundColor(Color.parseColor("#FF7D8494"))
                                    .setFontSize(13, true)
                                    .append("${subjectVo.scoreCurName ?: ""}")
                                    .setForegroundColor(Color.parseColor("#FF212838"))
                                    .setFontSize(16, true)
                                    .append("分")
                                    .setForegroundColor(Color.parseColor("#FF7D8494"))
                                    .setFontSize(13, true)
                                    .append("/达标")
                                    .setForegroundColor(Color.parseColor("#FF7D8494"))
                                    .setFontSize(13, true)
                                    .append("${subjectVo.scoreReachName ?: ""}")
                                    .setForegroundColor(Color.parseColor("#FF212838"))
                                    .setFontSize(16, true)
                                    .append("分")
                                    .setForegroundColor(Color.parseColor("#FF7D8494"))
                                    .setFontSize(13, true)
                                    .create()
                            else SpanUtils().append("达标")
                                .setForegroundColor(Color.parseColor("#FF7D8494"))
                                .setFontSize(13, true)
                                .append("${subjectVo.scoreReachName ?: ""}")
                                .setForegroundColor(Color.parseColor("#FF212838"))
                                .setFontSize(16, true)
                                .append("分")
                                .setForegroundColor(Color.parseColor("#FF7D8494"))
                                .setFontSize(13, true)
                                .create()
                        )
                        planList.add(subjectBean)
                    }
                    viewNotify {
                        provideStageDetail(planList)
                    }
                    viewNotify {
                        showThisWeek(curStageStatus != 0)
                    }
                    // Weeks are only handled when the stage status is not 0, matching the
                    // showThisWeek flag sent just above.
                    if (curStageStatus != 0) {
                        //选中本周所在的周标签（没有则选第一周），刷新周列表并加载周数据
                        stagePlan.weekSpanList?.forEach { weekSpan ->
                            if (weekSpan.curWeekFlag == true) {
                                weekSpan.selected = true
                            }
                        }
                        // This fallback keeps any selection the server already sent. Only when
                        // nothing is selected after marking the current week does the first week
                        // get selected.
                        if (stagePlan.weekSpanList?.filter { it.selected }.isNullOrEmpty()) {
                            stagePlan.weekSpanList?.firstOrNull()?.selected = true
                        }
                        viewNotify {
                            provideWeekList(stagePlan.weekSpanList)
                        }
                        // Same rule as the selection: current week, else first week. Its flag
                        // tells the week request whether this is the current week.
                        val curWeekSpan = (stagePlan.weekSpanList?.firstOrNull { it.curWeekFlag == true }
                            ?: stagePlan.weekSpanList?.firstOrNull())
                        getWeekInfoByIndex(curWeekSpan?.curWeekFlag ?: false, curWeekSpan?.weekStart)
                    }
                }
            })
        }
    }

    /**
     * Loads one week of the stored stage and flattens its subjects into list items. A missing
     * weekStart or stage index skips the request.
     */
    fun getWeekInfoByIndex(currentFlag: Boolean, weekStart: String?) {
        weekStart ?: return
        curStageIndex?.let {
            request({ ApiClient.retrofit().getWeekPlan(curStageIndex!!, weekStart) }, {
                it.data?.let { weekVo ->
                    val knowSpecialList = arrayListOf<MultiItemEntity>()
                    // Items can be unlocked when the stage status is 2 or the week is not the
                    // current one. For status 1 and the current week, canUnlock is false; for
                    // status 1 and an earlier week, it is true.
                    val canUnlock = curStageStatus == 2 || !currentFlag
                    //按科目分组展开知识点，每组第一条标记为科目首项
                    weekVo.subjectList?.filter { subject -> subject.subjectId != null }
                        ?.groupBy { subject -> subject.subjectId }
                        ?.forEach { (_, subjectGroup) ->
                            val subjectId = subjectGroup.firstOrNull()?.subjectId
                            // Entries with a null subjectId are dropped before grouping. The id
                            // and name of each group come from its first entry.
                            val subjectName = subjectGroup.firstOrNull()?.subjectName
                            // Entries that share a subjectId are merged in order, and only
                            // position 0 of each merged group is flagged as the subject's first
                            // item. Two entries for subject 1 with 2 and 1 points give 3 items,
                            // and only the first is flagged.
                            subjectGroup.flatMap { subject -> subject.knowSpecialList ?: emptyList() }
                                .forEachIndexed { position, knowSpecialVo ->
                                    knowSpecialList.add(AIPlanWeekInfo(
                                        subjectId ?: 0,
                                        subjectName ?: "",
                                        position == 0,
                                        knowSpecialVo.knowSpecialType,
                                        knowSpecialVo.knowSpecialName ?: "",
                                        knowSpecialVo.timeLongFinishName ?: "",
                                        knowSpecialVo.timeLongRealName ?: "",
                                        knowSpecialVo.quesCntFinish ?: 0,
                                        knowSpecialVo.quesCntReal ?: 0,
                                        knowSpecialVo.studyDegreeName ?: "",
                                        knowSpecialVo.studyDegree ?: 0,
                                        knowSpecialVo.summaryDocAi,
                                        knowSpecialVo.knowSpecialFlag ?: 0,
                                        canUnlock
                                    ))
                                }
                        }
                    // A response with null data shows the empty-week state instead of a detail
                    // list.
                    viewNotify {
                        provideWeekDetail(currentFlag, weekVo, knowSpecialList)
                    }
                } ?: viewNotify {
                    provideWeekEmpty()
                }
            })
        }
    }

    /**
     * Asks the server to sync the AI summary for the stored stage, then reloads that stage's plan
     * to show the result. Nothing happens if no stage is loaded or the item is null.
     */
    fun onRefresh(item: AIStageDescriptionBean?) {
        curStageIndex?.let {
            item?.let {
                // The sync runs when the stage is not in progress, or when aiSummaryStatus is 2,
                // or when aiSummaryEnable is set.
                if (!item.isInProgress || item.aiSummaryStatus == 2 || item.aiSummaryEnable) {
                    request({ ApiClient.retrofit().syncAiSummary(curStageIndex!!) }, { resp ->
                        resp.data?.let {
                            // The reload also resets week selection and reloads the default week,
                            // because getStagePlanByIndex does both.
                            getStagePlanByIndex(curStageIndex)
                        }
                    })
                }
            }
        }
    }

    private fun List<AidxStageSubjectVo>.findSubjectScore(subject: Int): SubjectScore? {
        return firstOrNull { it.subjectId == subject }?.let {
            SubjectScore(
                it.scoreTotalName ?: "",
                it.scoreCurName ?: "",
                it.scoreReachName ?: "")
        }
    }
}
