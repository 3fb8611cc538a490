/*
 * Declares the callbacks for a staged plan preview: the stage list, and a purchase flag with a
 * router URL.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIStagePlanDetail

/**
 * ai 生成的 规划建议预览
 *  以阶段来划分规划建议：
 *  第一个处于展开态
 */
interface StudyPlanPreview : MVPView {
    fun provideStageList(stageList: List<AIStagePlanDetail>)
    fun provideTipsAndPath(hasBuy: Boolean, routerUrl: String?)
}
