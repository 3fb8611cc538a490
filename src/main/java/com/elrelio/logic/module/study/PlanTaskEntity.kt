/*
 * Holds one row of a course plan list: plan and task data plus optional task, section and card
 * objects. Its taskType doubles as the multi-item view type, and the var flags for subject titles,
 * first or last task and a finished day plan can be changed after the entity is built.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionFeature
import com.elrelio.service_lib.api.bean.Taskd

/**
 * 课程计划model
 */

data class PlanTaskEntity(
    //计划类型
    val planType: Int ,
    //任务类型
    val taskType: Int ,
    //科目id
    val subjectId: Int =0,
    //科目名称
    val subjectName: String ="",
    //任务具体日期（星期）
    val taskDay: String ="",
    //dx角色
    val dxRole: String="",
    //任务颜色
    val missionColor: String = "",
    //任务对象
    val tasked: Taskd? = null,
    //计划对象
    val section: Section?=null,
    //备注
    val remark: String="",
    // 可选任务数量
    var optionTaskdNum: Int = 0,
    // 是否显示科目title
    var showSubjectTitle: Boolean = false,
    // 是否当前科目最后一个任务
    var isLastForSubject: Boolean = false,
    // 是否是最后一个任务
    var isLastTask: Boolean = false,
    // 是否是第一个任务
    var isFirstTask: Boolean = false,
    // 是否完成日任务
    var isFinishDayPlan: Boolean = false,
    val missionPrimaryFlag: Int = -1,
    var planCardBean: PlanCardBean? = null,
    val schemeName: String? = null,
    val sectionFeature: SectionFeature? = null
) : MultiItemEntity {
    /**
     * The view type is taskType itself, so rows with equal task types share one layout, whatever
     * their planType.
     */
    override fun getItemType(): Int {
        return taskType
    }
}
