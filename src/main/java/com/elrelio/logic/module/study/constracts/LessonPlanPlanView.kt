/*
 * Callbacks a lesson plan screen receives to draw its plan: weekly study days, tip strings, a
 * mixed list of day and section rows, pre-plan dialog data, the plan's name and description,
 * default and custom plan states, and a chosen course id.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.LessonPlanPreResp

interface LessonPlanPlanView : MVPView {
    /**
     *  每周学习日
     */
    fun provideStudyWeek(studyWeeks: List<Int>)

    /**
     *  计划提示
     */
    fun providePlanTips(
        isCustom : Boolean,
        hasTask: Boolean,
        day : String,
        minutes: String,
        date: String
    )

    /**
     * 计划列表数据
     */
    fun provideListData(list: List<MultiItemEntity>)

    /**
     * 计划弹窗数据
     */
    fun provideDialogData(resp: LessonPlanPreResp)

    fun providePlanInfo(planName: String, planDescription : String)

    fun provideDefaultPlan(isJoin: Boolean, enabled: Boolean)
    /**
     * Unlike the default plan, the custom plan also carries a daily study count.
     */
    fun provideCustomPlan(isJoin: Boolean, enabled: Boolean, everydayStudyCount: Int)
    fun provideChoose(courseId: Int)
}
