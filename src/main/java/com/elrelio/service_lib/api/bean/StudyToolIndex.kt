/*
 * Top-level expandable row of item type 18. Its children are StudyToolSection rows of type 19.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class StudyToolIndex(
    val label: String,
    val type: Int,
    val subList: MutableList<StudyToolSection>
) : AbstractExpandableItem<StudyToolSection>(), MultiItemEntity {
    override fun getItemType(): Int {
        return 18
    }


    override fun getSubItem(position: Int): StudyToolSection {
        return subList[position]
    }

    /**
     * Each call writes this index's type and label onto every child, then returns the same list.
     * This way each child carries its parent's style when shown.
     */
    override fun getSubItems(): MutableList<StudyToolSection>? {
        subList.forEach {
            it.styleType = type
            it.parentLabel = label
        }
        return subList
    }

    override fun hasSubItem(): Boolean {
        return subList.size > 0
    }

    override fun getLevel(): Int {
        return 0
    }


}
