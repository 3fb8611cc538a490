/*
 * Models a top-level (level 0) expandable plan row whose adapter view type is whatever planType
 * holds. Its child rows come straight from childList rather than from the base class's own list.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.PlanBean

data class PlanEntity(val childList: MutableList<PlanTaskEntity> , val planType: Int, val bean: PlanBean? = null,val planId: String = "", val isGxtUser: Boolean , var isUserExpand: Boolean = true, var title: String = "") : AbstractExpandableItem<PlanTaskEntity>(), MultiItemEntity{
    override fun getItemType(): Int {
        return planType
    }

    override fun getSubItems(): MutableList<PlanTaskEntity> {
        return childList
    }

    override fun getSubItem(position: Int): PlanTaskEntity {
        return childList[position]
    }

    /**
     * Reads childList through the getSubItems override, so an empty list gives false.
     */
    fun hasSub() = subItems.size > 0

    override fun getLevel(): Int = 0
}
