/*
 * A task row under a day heading, pairing a subject id and name with its Taskd data;
 * showSubjectTitle can change after construction.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.Taskd

data class PlanEveryDayTaskEntity(val subjectId: Int, val subjectName: String, val data: Taskd, var showSubjectTitle: Boolean = false) : MultiItemEntity {
    // Item type of a task row within a day
    override fun getItemType(): Int = 18
}
