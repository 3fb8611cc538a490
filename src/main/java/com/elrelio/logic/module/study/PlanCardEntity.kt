/*
 * Wraps either a study plan bean or a lesson plan bean as one card row in a multi-item list. The
 * display fields are copied into the constructor, and the raw bean is kept in a mutable property.
 * The companion convert overloads build the entity and then attach the bean. Until that
 * assignment, every bean-backed getter returns 0 or an empty string. The counters choose their
 * source by parentType: the lesson bean when it is 19, the study bean otherwise, and 0 when the
 * chosen bean is absent.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import com.elrelio.service_lib.api.bean.PlanCardBean

/**
 * 办卡点任务数据对象
 * @param parentType 是学习计划 大类
 * @param stateType 过期/正常/完成 小类
 * @param missionColor 该任务颜色
 * */
data class PlanCardEntity(
    val parentType: Int,
    val stateType: Int,
    val cardName: String,
    val cardDescription: String,
    val isOvertime: Boolean,
    val editable: Boolean,
    val missionColor: String,
    val schemeFlag: Boolean,
    val completeTime: String,
    val missionPrimaryFlag: Int?,
) : MultiItemEntity {

    /**
     * The row layout is chosen from stateType, so a completed card (stateType 3) gets view type 3.
     * Tag rows use 0 and tips rows use 4, so card states would clash with them if all are mixed in
     * one list.
     */
    override fun getItemType(): Int = stateType

    /**
     * 兼容体系化学习计划
     */
    var dxOrStudyBean: PlanCardBean? = null

    /**
     * 兼容集训营计划
     */
    var lessonBean: LessonPlanPreResp? = null

    /**
     * 计划id 体系化学习计划
     */
    val studyPlanId: Int
        get() = dxOrStudyBean?.id ?: 0

    /**
     * 计划id 集训营计划
     */
    val lessonPlanId: Long
        get() = lessonBean?.courseId ?: 0

    /**
     * 当前计划的dxRole id
     */
    val dxPlanId: String
        get() = dxOrStudyBean?.dxRole ?: ""


    /**
     * missionPrimaryFlag 为 1 时优先展示
     */
    fun isGxtPrimary() = missionPrimaryFlag != null && missionPrimaryFlag == 1

    /**
     * missionPrimaryFlag 为 2 时优先展示
     */
    fun isBfjPrimary() = missionPrimaryFlag != null && missionPrimaryFlag == 2

    /**
     * missionPrimaryFlag 为 3 时优先展示
     */
    fun isPscPrimary() = missionPrimaryFlag != null && missionPrimaryFlag == 3

    /**
     * 计划剩余时间
     * */
    fun studySurplusTime() = dxOrStudyBean?.unfinishDateFirstName ?: ""

    /**
     * 是否为集训营计划
     */
    val isLessonPlan: Boolean
        get() = parentType == 19

    /**
     * 是否为学习计划
     */
    val isStudyPlan: Boolean
        get() = parentType == 18

    /**
     * 是否为已完成计划
     */
    val isCompletePlan: Boolean
        get() = stateType == 3

    /**
     * 已学习天数
     */
    fun studyDay(): Int = if (isLessonPlan) {
        // A card made by convert(19, s, planCardBean) has no lessonBean, so this returns 0 even
        // though the study bean holds a finished day count.
        lessonBean?.daysCntFinish ?: 0
    } else {
        // Any parentType other than 19, not only 18, reads the study bean here.
        dxOrStudyBean?.taskDayNumFinish ?: 0
    }

    /**
     * 学习总天数
     */
    fun studyTotalDay(): Int = if (isLessonPlan) {
        lessonBean?.daysCntAll ?: 0
    } else {
        dxOrStudyBean?.taskDayNumAll ?: 0
    }

    /**
     * 已完成任务数
     */
    fun taskDayCount(): Int = if (isLessonPlan) {
        // For lesson plans the count is finished sections, while the study branch counts finished
        // tasks.
        lessonBean?.sectionNumFinish ?: 0
    } else {
        dxOrStudyBean?.taskNumFinish ?: 0
    }

    /***
     * 任务总数
     */
    fun taskTotalCount(): Int = if (isLessonPlan) {
        lessonBean?.sectionNumAll ?: 0
    } else {
        dxOrStudyBean?.taskNumAll ?: 0
    }

    /**
     * Each overload fills only one of dxOrStudyBean or lessonBean, so getters tied to the other
     * bean return 0 or an empty string.
     */
    companion object {
        /**
         * 体系化学习计划数据转换为PlanCardEntity
         * @param parentType 大类
         * @param stateType 小类
         */
        fun convert(parentType: Int, stateType: Int, bean: PlanCardBean): PlanCardEntity {
            return PlanCardEntity(
                parentType = parentType,
                stateType = stateType,
                cardName = bean.dxName,
                cardDescription = bean.dxIntro,
                isOvertime = bean.expireFlag,
                editable = bean.editable,
                missionColor = bean.missionColor,
                schemeFlag = bean.schemeFlag,
                completeTime = bean.finishTimeSpanName,
                missionPrimaryFlag = bean.missionPrimaryFlag,
            ).also {
                // The beans are body properties, not constructor parameters, so equals, hashCode
                // and copy ignore them. A copy() result has no bean until it is reassigned.
                it.dxOrStudyBean = bean
            }
        }


        /**
         * 集训营计划转换为PlanCardEntity
         * @param parentType 大类
         * @param stateType 小类
         */
        fun convert(parentType: Int, stateType: Int, bean: LessonPlanPreResp): PlanCardEntity {
            // Lesson cards are overtime only when finishStatus is 1. They are always editable and
            // never have schemeFlag set.
            return PlanCardEntity(
                parentType = parentType,
                stateType = stateType,
                cardName = bean.courseTitle,
                cardDescription = bean.courseSubTitle,
                isOvertime = bean.finishStatus == 1,
                editable = true,
                missionColor = bean.lessonColor,
                schemeFlag = false,
                completeTime = bean.finishTimeSpanName,
                missionPrimaryFlag = bean.missionPrimaryFlag,
            ).also {
                it.lessonBean = bean
            }
        }
    }
}
