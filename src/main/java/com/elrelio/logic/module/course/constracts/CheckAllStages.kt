/*
 * Marks the stage items for download, then hands the view an AllCheckNotify that carries whether
 * any section was checkable.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import kotlin.jvm.internal.Ref

/**
 * Checks every checkable section of all stage items (item type 17) together with
 * their chapters and stages, then tells the view whether anything can be downloaded.
 */
internal suspend fun CourseDownloadPresenter.checkAllStages(data: List<MultiItemEntity>) {
    // This flag stays false unless at least one section passes canCheck, so a list with no
    // CourseStage of type 17 leaves it false.
    var canDownload = Ref.BooleanRef()
    data.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach {
            if (it is CourseStage) {
                it.chapterList.forEach { chapter ->
                    chapter.sectionList.forEach { section ->
                        if (section.canCheck()) {
                            section.downloadCheck = true
                            if (!canDownload.element) canDownload.element = true
                        }
                    }
                    // Chapters and stages are marked checked even when none of their sections
                    // could be checked.
                    chapter.downloadCheck = true
                }
                it.downloadCheck = true
            }
        }
    // The view is notified only after the whole tree has been updated.
    viewNotifyMain(AllCheckNotify(canDownload))
}
