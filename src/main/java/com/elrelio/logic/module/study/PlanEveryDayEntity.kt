/*
 * Models a level-0 day heading row that expands into the PlanEveryDayTaskEntity rows held in
 * dayTask. Both sub-item overrides read that same list, so edits to it change what expands.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class PlanEveryDayEntity(val day: String, val dayTask: MutableList<PlanEveryDayTaskEntity>) : AbstractExpandableItem<PlanEveryDayTaskEntity>(),MultiItemEntity {
    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    override fun getSubItem(position: Int): PlanEveryDayTaskEntity = dayTask[position]

    override fun getSubItems(): MutableList<PlanEveryDayTaskEntity> = dayTask

    // Item type of the day title row
    override fun getItemType(): Int = 17

    override fun getLevel(): Int = 0

}
