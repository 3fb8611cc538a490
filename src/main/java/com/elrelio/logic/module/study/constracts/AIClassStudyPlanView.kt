/*
 * Callback contract for a stage-and-week study plan screen: the presenter feeds the week spans,
 * stage detail items, bubble tab labels with the current stage index, one week's detail or an
 * empty state, and whether to show this week.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.service_lib.api.bean.AidxWeekSpanVo
import com.elrelio.service_lib.api.bean.AidxWeekVo

interface AIClassStudyPlanView : MVPView {
    fun provideWeekList(stageInfo: List<AidxWeekSpanVo>?)
    fun provideStageDetail(stageInfo: List<MultiItemEntity>)
    fun provideStagePlanLabel(stagePlanLabel: List<BubbleTabItem>, currentStudyStage: Int)
    fun provideWeekDetail(currentFlag:Boolean,weekVo: AidxWeekVo,info:List<MultiItemEntity>)
    fun provideWeekEmpty()
    fun showThisWeek(flag: Boolean)
}
