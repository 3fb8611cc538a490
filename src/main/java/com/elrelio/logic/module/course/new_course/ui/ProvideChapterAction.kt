/*
 * Loads a new index list into the adapter. The stage flag is set first, so it is already in place
 * before setNewData replaces the data.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class ProvideChapterAction(
    private val hasStage:Boolean,
    private val courseIndexList : List<MultiItemEntity>
) : (BasisCourseIndexAdapter) -> Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter) {
        adapter.setStageFlag(hasStage)
        adapter.setNewData(courseIndexList)
    }
}
