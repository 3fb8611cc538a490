/*
 * Merges stored download states into the course index and trims the index to what can be
 * downloaded. Stored section records are queried and cached in the presenter's sectionModels, then
 * copied onto matching sections by id. The filtered stages are sent to the view on the main
 * thread.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section

suspend fun CourseDownloadPresenter.applyIndexDownloadState(courseStageList: List<MultiItemEntity>) {
    //应用下载任务状态到课程列表中
    val chapterList = sqlExecute { loadCourseIndex() }
    if (chapterList != null) {
        sectionModels.clear()
        val models = mutableListOf<SectionModel>()
        chapterList.forEach {
            val sections = it.sectionList ?: mutableListOf()
            models += sections
        }
        sectionModels.addAll(models)
    }
    val needToShowList = mutableListOf<MultiItemEntity>()
    // 17：阶段条目
    courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        .forEach {
            if (it is CourseStage) {
                val chapters = mutableListOf<CourseChapter>()
                it.chapterList.forEachIndexed { chapterIndex, chapter ->
                    val sections = mutableListOf<Section>()
                    chapter.sectionList.forEach section@{ section ->
                        //只有可播放且stepLock为false时才加入，其他时候的情况不考虑
                        if (!section.canPlay()
                            || section.isStepLock
                        ) return@section
                        // This is a linear search by id; a section with no stored record keeps its
                        // current downloadState.
                        val mdl = sectionModels.firstOrNull { mdl -> mdl.id == section.id }
                        if (mdl != null) {
                            section.downloadState = mdl.downloadState
                        }
                        // This is true only for sections in the stage's final chapter: with 3
                        // chapters, index 2 matches size - 1 = 2.
                        section.isLastChapter = it.chapterList.size - 1 == chapterIndex
                        sections.add(section)
                    }
                    // Chapters with no playable, unlocked section are dropped. For the rest,
                    // sectionList on the same bean is replaced by the filtered list.
                    if (sections.isNotEmpty()) {
                        chapter.sectionList = sections
                        chapter.sectionList.first().isFirst = true
                        chapter.sectionList.last().isLast = true
                        chapters.add(chapter)
                    }
                }
                // A stage is shown only if at least one chapter survived. The first and last flags
                // mark the ends of the filtered lists, not of the original ones.
                if (chapters.isNotEmpty()) {
                    it.downloadCheck = !hasStage//无阶段时默认选中
                    it.chapterList = chapters
                    it.chapterList.first().isFirst = true
                    it.chapterList.last().isLast = true
                    needToShowList.add(it)
                }
            }
        }
    this.viewNotifyMain(ProvideCourseIndex(needToShowList, this))
}
