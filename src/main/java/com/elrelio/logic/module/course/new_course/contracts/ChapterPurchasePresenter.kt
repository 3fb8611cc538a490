/*
 * Shows a course's chapter list to a user who has not bought the course, on top of the shared
 * chapter presenter. When the base presenter has loaded chapters, it sends the stage list to the
 * view. It then works out on a background thread which stage and chapter to expand first, and
 * reports that on the main thread. Only the not-bought adapter is ever handed out, and section
 * clicks always report false after the base handling. A separate request loads the trial sections.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChapterPurchasePresenter(
    courseId: String,
    view: ChapterView
) : BasisChapterPresenter(courseId, view) {

    /**
     * Runs the base handling first so that courseStageList and hasStage are filled before the view
     * is given the list and the expand position is searched.
     */
    override fun onChapterCallBack() {
        super.onChapterCallBack()
        viewNotify {
            provideChapter(courseStageList, hasStage)
            findExpandAndScrollIndex()
        }
    }

    override fun setupAdapter(
        noBuy: CourseNoBuyChapterAdapter,
        adapter: CourseChapterAdapter,
        player: CourseChapterPlayerAdapter,
        callBack: (BasisCourseIndexAdapter) -> Unit
    ) {
        // adapter and player are never used here, so this screen always shows the not-bought
        // layout.
        callBack(noBuy)
    }

    override fun processSectionItemClick(section: Section, position: Int): Boolean {
        // The base click handling still runs, but false is always returned to the caller whatever
        // it did.
        super.processSectionItemClick(section, position)
        return false
    }


    // 试听课程
    fun trySeeCourse() {
        // On success the trial sections in resp.data go straight to the view.
        request(call = {
            ApiClient.retrofit().courseTrySee(courseId)
        }, success = { resp ->
            viewNotify { trySeeCourse(resp.data) }
        })
    }

    /**
     * Works off the main thread, and every view call is posted back with viewNotifyMain.
     */
    private fun findExpandAndScrollIndex() = launch(Dispatchers.IO) {
        var expandStageIndex = 0
        var expandChapterIndex = 0
        // Nothing in this method changes scrollIndex, so the view always receives -1 from here.
        var scrollIndex = -1
        // 只取类型为 17 的条目
        courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .forEachIndexed { stageIndex, entity ->
                if (entity is CourseStage) {
                    // stageIndex counts only the entries left after the itemType filter, not their
                    // positions in courseStageList.
                    entity.chapterList.forEachIndexed { chapterIndex, chapter ->
                        // 展开第一个含有子项的章节
                        if (chapter.hasSubItem()) {
                            // Without stages every chapter counts from 0; with hasStage false and
                            // chapterIndex 2, the chapter index is 0 + 2.indexToHuman().
                            expandStageIndex = if (hasStage) stageIndex else 0
                            expandChapterIndex = expandStageIndex + chapterIndex.indexToHuman()
                            viewNotifyMain {
                                refreshDefPosition(
                                    expandStageIndex,
                                    expandChapterIndex,
                                    scrollIndex,
                                    hasStage
                                )
                            }
                            // Leaving the coroutine stops the search at the first chapter that has
                            // sub items, and it skips the fallback call below.
                            return@launch
                        }
                    }
                }
            }
        // Reached only when no chapter has sub items; it sends the defaults 0, 0 and -1.
        viewNotifyMain {
            refreshDefPosition(expandStageIndex, expandChapterIndex, scrollIndex, hasStage)
        }
    }
}
