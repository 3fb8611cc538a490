/*
 * Copies one download task's status onto the matching section of the course index and refreshes
 * the view. Stages are scanned chapter by chapter for the task's section id. The first match is
 * updated and the function returns at once, so any other section with the same id is not changed.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.TaskStatus
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE

suspend fun CourseDownloadPresenter.applyDownloadTaskState(
    courseIndexList: List<MultiItemEntity>,
    task: DownloadTask
) {
    /*更新实际的Task Status*/
    // 17：阶段条目
    courseIndexList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach { stage ->
            if (stage is CourseStage) {
                stage.chapterList.forEach {
                    val section = it.sectionList.firstOrNull { s -> s.id == task.sectionId() }
                        ?: return@forEach
                    // A deleted task resets the section's state to 0; any other status copies the
                    // task's own download state.
                    if (task.taskState() == TaskStatus.DELETED) {
                        section.downloadState = 0
                    } else {
                        section.downloadState = task.downloadState()
                    }
                    viewNotifyMain { refreshAdapter(task.taskState() == TaskStatus.DELETED) }
                    return
                }
            }
        }
}
