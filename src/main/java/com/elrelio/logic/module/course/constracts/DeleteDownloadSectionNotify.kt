/*
 * Resets deleted sections to download state 0 across every stage in the list, then refreshes the
 * adapter with whether any section is still checked.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE

internal suspend fun CourseDownloadPresenter.deleteDownloadSectionNotify(
    data: List<MultiItemEntity>,
    sectionIds: ArrayList<Int>
) {
    // Set to true once any section has downloadCheck set, and never reset; only items of type 17
    // that are CourseStage instances are scanned.
    var isCheck = false
    data
        .filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach { courseStage ->
            if (courseStage is CourseStage) {
                courseStage.chapterList.forEach {
                    it.sectionList.forEach {
                        // Deleted sections go back to the not-downloaded state
                        if (sectionIds.contains(it.id)) {
                            it.downloadState = 0
                        }
                        if (!isCheck && it.downloadCheck) {
                            isCheck = true
                        }
                    }
                }
            }
        }
    viewNotifyMain { refreshAdapter(isCheck) }
}
