/*
 * Clears the download marks across every CourseStage of type 17, then resets the view through
 * AllNotCheckNotify.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE

/**
 * Unchecks every checkable section of all stage items (item type 17) together with
 * their chapters and stages, then resets the view's check state.
 */
internal suspend fun CourseDownloadPresenter.uncheckAllStages(data: List<MultiItemEntity>) {
    data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach {
            if (it is CourseStage) {
                it.chapterList.forEach { chapter ->
                    chapter.sectionList.forEach { section ->
                        if (section.canCheck()) section.downloadCheck = false
                    }
                    // Chapters and stages are cleared unconditionally, but a section that fails
                    // canCheck keeps whatever mark it had.
                    chapter.downloadCheck = false
                }
                it.downloadCheck = false
            }
        }
    viewNotifyMain(AllNotCheckNotify)
}
