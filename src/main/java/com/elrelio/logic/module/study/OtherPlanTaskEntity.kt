/*
 * Wraps an optional Taskd as a level-0 expandable row whose view type is planType. Its child type
 * is Any, so sub-items are not tied to one class.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.Taskd

data class OtherPlanTaskEntity(
    val planType: Int, // 计划类型，课程、书籍、专栏、自定义
    val tasked: Taskd? = null,
    var isLastTask: Boolean = false, // 改变播放器事件
    var isFirstTask: Boolean = false, // 改变播放器事件
) : MultiItemEntity, AbstractExpandableItem<Any>() {
    override fun getItemType(): Int {
        return planType
    }

    override fun getLevel(): Int = 0
}
