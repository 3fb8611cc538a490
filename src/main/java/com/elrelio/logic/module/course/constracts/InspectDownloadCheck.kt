/*
 * Dispatches on the item's runtime type to the matching check routine, passing the whole item list
 * along.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section

internal suspend fun CourseDownloadPresenter.inspectDownloadCheck(
    item: MultiItemEntity,
    data: List<MultiItemEntity>
) {
    when {
        // A CourseStage is acted on only when hasStage is true; otherwise, and for any other type,
        // nothing happens.
        item is CourseStage && hasStage -> {
            checkCourseStage(data)
        }
        item is CourseChapter -> {
            checkCourseChapter(data)
        }
        item is Section -> {
            checkCourseSection(data, item)
        }
    }
}
