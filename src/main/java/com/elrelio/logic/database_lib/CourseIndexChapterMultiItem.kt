/*
 * Wraps a chapter and its sections as a level-0, type-0 expandable list item for the adapter
 * library, with the sections as its sub-items. Each call to isCheck recomputes the stored check
 * flag from the sections and overwrites whatever was set before.
 */
package com.elrelio.logic.database_lib

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class CourseIndexChapterMultiItem(
    var courseIndexModel: CourseIndexModel? = null,
    var sectionList: MutableList<SectionModel>? = null,
    var check: Boolean = false
) : AbstractExpandableItem<SectionModel>(), MultiItemEntity {
    /**
     * Throws if sectionList is null, and position must be within its size.
     */
    override fun getSubItem(position: Int): SectionModel {
        return sectionList!![position]
    }

    override fun getSubItems(): List<SectionModel> {
        return sectionList!!
    }

    override fun getItemType(): Int {
        return ITEM_TYPE_COURSE_INDEX
    }

    // The chapter counts as checked only when every section in it is checked
    fun isCheck(): Boolean {
        // An empty, non-null list counts as checked, since a count of 0 equals a size of 0.
        this.check = sectionList != null && checkedChapterCount == sectionList!!.size
        return check
    }

    private val checkedChapterCount: Int
        get() {
            var count = 0
            sectionList?.forEach { sectionModel ->
                if (sectionModel.check) {
                    count += 1
                }
            }
            return count
        }

    override fun getLevel(): Int {
        return 0
    }
}
