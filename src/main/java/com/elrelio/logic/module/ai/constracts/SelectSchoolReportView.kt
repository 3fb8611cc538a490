/*
 * Declares what a matching-result screen is told: the target school, the report, one of four match
 * outcomes, and a bubble tab list with its selected index.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.question_v2.view.RadarItem
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.api.bean.AITargetSchoolReport

/**
 * 智能择校 -目标院校结果
 */
interface SelectSchoolReportView : MVPView {
        fun provideUserTargetSchool(schoolVo: AISchoolInfo)
        fun provideOtherDetailData(report: AITargetSchoolReport)
        fun provideMatchFailure() // 匹配失败的结果展现
        fun provideMatchIng()// 正在匹配
        fun provideMatched(score: String, item: List<RadarItem>, suggest: String, examSuggest: String) // 匹配成功的雷达图+分析结果
        fun provideBubbleTab(index: Int, tab: List<BubbleTabItem>)
        /**
         * Unlike the other outcomes, this one carries a history id.
         */
        fun provideNoMatch(historyId : Int)
}
