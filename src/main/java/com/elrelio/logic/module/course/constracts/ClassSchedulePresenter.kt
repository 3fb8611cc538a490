/*
 * Loads a course schedule in two chained requests. The first gets the package's trial sections and
 * course SKUs, and the first SKU's id drives a second request for that SKU's stage, chapter and
 * section index. The index is flagged in place with first and last markers at every level and then
 * passed to the view. A background coroutine then reports a default expand and scroll position.
 * courseId must be set before fetchClassSchedule is called.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClassSchedulePresenter(view: ClassScheduleView) : BaseRCPresenter<ClassScheduleView>(view) {
    var courseId = ""
    var courseName = ""

    fun fetchClassSchedule() {
        request({ ApiClient.retrofit().packageChildren(courseId) }, { resp ->
            if (resp.data.trySeeSectionList.isNotEmpty()) {
                viewNotify {
                    provideTrySeeSectionList(resp.data.trySeeSectionList)
                }
            }

            // Each course becomes a pair of SKU typeRelateId and short name; a course without
            // courseSku gives -1 and an empty name, so a first entry like that makes the index
            // request use "-1".
            resp.data.courseList.map { data ->
                Pair(
                    data.courseSku?.typeRelateId ?: -1,
                    data.courseSku?.skuNameShort ?: "" //显示名称为skuNameShort
                )
            }.run {
                if (isNotEmpty()) {
                    // Only the first SKU's index is loaded here; any other SKU is loaded only when
                    // fetchSectionListById is called again with its id.
                    val skuId = first().first
                    viewNotify {
                        provideCourseLabelShort(skuId, this@run)
                    }
                    fetchSectionListById(skuId.toString())
                }
            }
        })
    }

    /**
     * The parameter shadows the courseId property and carries a SKU id, not the package id.
     */
    fun fetchSectionListById(courseId: String) {
        request({ ApiClient.retrofit().courseIndexList(courseId) },
            { resp ->
                val (stageChapterList, _, hasStage) = resp.data
                if (stageChapterList.isEmpty()) {
                    viewNotify {
                        onIndexEmpty()
                    }
                } else {
                    // Example: with 2 stages of 3 chapters each, sections in chapter index 2 get
                    // lastChapter, and every section in stage index 1 gets lastStage.
                    val lastStageIndex = stageChapterList.size - 1
                    stageChapterList.forEachIndexed { stageIndex, courseStage ->
                        val lastChapterIndex = courseStage.chapterList.size - 1
                        courseStage.chapterList.forEachIndexed { chapterIndex, chapterBean ->
                            chapterBean.sectionList.forEach {
                                it.isLastChapter = chapterIndex == lastChapterIndex
                                it.isLastStage = stageIndex == lastStageIndex
                            }
                            // Guarded because first() and last() throw on an empty list; a chapter
                            // with one section marks that section both first and last.
                            if (chapterBean.sectionList.isNotEmpty()) {
                                chapterBean.sectionList.first().isFirst = true
                                chapterBean.sectionList.last().isLast = true
                            }
                        }
                        // Same empty guard for chapters; with a single chapter, that chapter gets
                        // both isFirst and isLast.
                        if (courseStage.chapterList.isNotEmpty()) {
                            courseStage.chapterList.first().isFirst = true
                            courseStage.chapterList.last().isLast = true
                        }
                        courseStage.isFirst = stageIndex == 0
                        courseStage.isLast = stageIndex == lastStageIndex
                        // mark the last chapter of the last stage
                        if (courseStage.isLast && courseStage.chapterList.isNotEmpty()) {
                            courseStage.chapterList.last().isLastStage = true
                        }
                    }
                    viewNotify {
                        provideSectionList(hasStage, stageChapterList)
                    }
                    // Runs after the list has gone to the view and reads only itemType and
                    // hasSubItem, so the flags set above do not change its result.
                    findExpandAndScrollIndex(stageChapterList, hasStage)
                }
            },
            { it.toast() }
        )
    }

    //判断选中的position
    private fun findExpandAndScrollIndex(
        courseStageList: List<CourseStage>,
        hasStage: Boolean
    ): Job =
        launch(Dispatchers.IO) {
            var stageItemPosition = 0
            var sectionItemPosition = 0

            // 17: stage title item type
            courseStageList.filter {
                // The stage index used below counts only stages that pass this filter, not
                // positions in the full list.
                it.itemType == ITEM_TYPE_LEVEL_STAGE
            }.forEachIndexed { index, stage ->
                stage.chapterList.forEachIndexed { iIndex, chapter ->
                    if (chapter.hasSubItem()) {
                        // Without stages, the stage position is always 0 and the section position
                        // comes from the chapter index alone.
                        stageItemPosition = if (hasStage) index else 0
                        sectionItemPosition = stageItemPosition + iIndex.indexToHuman()
                        viewNotifyMain {
                            refreshDefPosition(
                                stageItemPosition,
                                sectionItemPosition,
                                -1,
                                hasStage
                            )
                        }
                        // Stops at the first chapter with sub-items, so only one position is
                        // posted.
                        return@launch
                    }
                }
            }
            // Reached only when no chapter has sub-items, so it posts position 0 for both stage
            // and section.
            viewNotifyMain { refreshDefPosition(stageItemPosition, sectionItemPosition, -1, hasStage) }
        }
}
