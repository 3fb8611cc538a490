/*
 * Holds a subject's required tasks, progress and duration as a list item that always reports view
 * type 1.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MustTask(
    val beginTime: Long? = 0, //开始时间，如：1589251200000
    val subjectId: Int = 0, //科目Id
    val subjectName: String = "", //科目名称，如：综合高分计划
    val taskdId: Int? = 0, //提交任务id
    val taskdList: MutableList<Taskd>? = mutableListOf(),
    val taskdAimTrainList: MutableList<Taskd>? = mutableListOf(),
    val taskdPrivCourseList: MutableList<Taskd>? = mutableListOf(),
    val taskdNum: Int? = 0, //	进度，当前已完成/共有几个
    val taskdRemark: String? = "",
    val timeLong: Int? = 0, //时长，这里单位是分钟
    val timeLongName: String? = "", //时长名称（有无时长显示的多种样式）
    val schemeName: String?, //方案名称
) : MultiItemEntity {
    /**
     * Fixed at 1, so every MustTask uses the same row layout in a multi-item adapter whatever its
     * fields hold.
     */
    override fun getItemType(): Int {
        return 1
    }
}
