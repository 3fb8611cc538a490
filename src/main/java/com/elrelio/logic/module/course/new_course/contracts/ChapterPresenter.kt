/*
 * Drives a course chapter list. When chapter data arrives, it sends the stage list to the view. It
 * then works out on an IO coroutine which stage and chapter to expand and which row to scroll to.
 * Section clicks are routed by section state: locked sections only toast, live sections first
 * re-read their live type from the network, documents open in the PDF viewer, and papers check
 * earlier records before routing. Expansion flags can be brought back in line with cached values
 * through recoverExpandedStatus, which reports positions in courseStageList through callbacks.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.logD
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section
import com.misalix.router.addFromParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChapterPresenter(courseId: String, view: ChapterView) :
    BasisChapterPresenter(courseId, view) {

    /**
     * Runs the base handling first, so courseStageList and hasStage are filled before the view and
     * the position search read them.
     */
    override fun onChapterCallBack() {
        super.onChapterCallBack()
        viewNotify {
            provideChapter(courseStageList, hasStage)
        }
        // Runs after provideChapter is queued, so the default positions come from the same list
        // the view was just given.
        findExpandAndScrollIndex()
    }

    override fun setupAdapter(
        noBuy: CourseNoBuyChapterAdapter,
        adapter: CourseChapterAdapter,
        player: CourseChapterPlayerAdapter,
        callBack: (BasisCourseIndexAdapter) -> Unit
    ) {
        // Only the second adapter reaches the callback; the other two are ignored here.
        callBack.invoke(adapter)
    }

    /**
     * Handles a click on a section's homework child. The lock check comes first and ends the click
     * without a refresh.
     */
    fun processSectionChildClick(section: Section) {
        if (section.isStepLock) {
            toastLong(R.string.please_unlock_first)
            return
        }
        // A null homework compares as not 1, so it takes the paper branch with paperId 0 and a
        // null route.
        val status = section.homework?.homeworkType == 1
        if (status) {
            mvpActivity?.run {
                // A missing route becomes an empty string.
                PdfViewActivity.start(this, section.homework?.routePathUrl ?: "", section.title)
                finishDatum(section.id)
            }
        } else {
            // The first lambda offers the continue and delete actions in a dialog, and the second
            // routes straight to the homework URL.
            queryPaperRecords(
                section.homework?.routePathUrl,
                section.homework?.paperId ?: 0, { goOn, delete ->
                    viewNotify { onShowPaperRecordDialog(goOn, delete) }
                },
                { MbaRouter.routerWithUrl(section.homework?.routePathUrl) })
        }
        // Runs for both branches, right after the open or query has been started.
        viewNotify { refreshChapter() }
    }

    /**
     * Returns the base class result only in the final fallback branch. Every other path, including
     * the asynchronous live path, returns false.
     */
    override fun processSectionItemClick(section: Section, position: Int): Boolean {
        if (section.isLive) {
            // 只有这里需要去获取网络状态
            fetchLiveTypeBySectionId(section.id.toLong()) { liveType ->
                section.syncLiveType(liveType)
                // The live type is re-synced before this check, so a section that has stopped
                // being live falls through to the lock check or to the recursive call.
                when {
                    section.isLive -> {
                        // A live section that is none of living, waiting or ended gets no toast
                        // and no refresh.
                        if (section.isLiving) {
                            MbaRouter.routerWithUrl(
                                section.sectionRoutePath,
                                urlInterceptor = { it?.addFromParam("课程目录页") })
                            updateSection(section)
                            viewNotify { refreshChapter() }
                        } else if (section.isLiveWait) {
                            if (section.isStepLock) {
                                toastLong(R.string.please_unlock_first)
                            } else {
                                toastLong(R.string.live_not_start)
                                // Refreshes only the clicked row, unlike the full refreshes
                                // elsewhere.
                                viewNotify { refreshChapter(position) }
                            }
                        } else if (section.isLiveEnd) {
                            if (section.isStepLock) {
                                toastLong(R.string.please_unlock_first)
                            } else {
                                toastLong(R.string.live_yet_end)
                                viewNotify { refreshChapter(position) }
                            }
                        }
                    }
                    section.isStepLock -> {
                        toastLong(R.string.please_unlock_first)
                    }
                    else -> {
                        // The section is no longer live, so this call goes through the non-live
                        // branches. Its return value is dropped because it runs inside the
                        // callback.
                        processSectionItemClick(section, position)
                    }
                }
            }
        } else if (section.isStepLock) {
            toastLong(R.string.please_unlock_first)
        } else if (section.isVodSectionButNotVideo) {
            toastLong(R.string.section_not_updated)
        } else if (section.isDatum) {
            // With no activity attached, nothing happens, including the refresh.
            mvpActivity?.run {
                PdfViewActivity.start(this, section.fileUrl, section.title)
                finishDatum(section.id)
                updateSectionNoCache(section)
                viewNotify { refreshChapter() }
            }
        } else if (section.canJump()) {
            // As in processSectionChildClick, the first lambda shows the record dialog and the
            // second routes. Marking the section and refreshing happen only on the second path.
            queryPaperRecords(
                section.sectionRoutePath,
                section.sectionPaperId,
                { goOn, delete ->
                    viewNotify { onShowPaperRecordDialog(goOn, delete) }
                },
                {
                    MbaRouter.routerWithUrl(section.sectionRoutePath)
                    updateSectionNoCache(section)
                    viewNotify { refreshChapter() }
                })
        } else {
            // This is the only branch that calls updateSection before routing, and its result
            // comes from the base implementation.
            updateSection(section)
            viewNotify {
                MbaRouter.routerWithUrl(
                    section.sectionRoutePath,
                    urlInterceptor = { it?.addFromParam("课程目录页") })
            }
            return super.processSectionItemClick(section, position)
        }
        return false
    }

    /**
     * 寻找课程包默认展开哪个阶段，展开哪个章节，滚动到哪个位置的item
     */
    private fun findExpandAndScrollIndex() = launch(Dispatchers.IO) {
        // Tracks three candidates: the first living section, the first studied section, and the
        // first chapter with sub items. Each is found in stage, chapter, section order, and the
        // flags make the first match win.
        var hasLiveIndex = false
        var hasLiveStageIndex = 0
        var hasLiveExpandIndex = 0
        var hasLiveScrollIndex = 0
        var isHistory = false
        var isHistoryStageIndex = 0
        var isHistoryExpandIndex = 0
        var isHistoryScrollIndex = 0

        var hasSubItem = false
        var hasSubItemStageIndex = 0
        var hasSubItemExpandIndex = 0
        var hasSubItemScrollIndex = -1

        // Stage rows are the entries with itemType 17. stageIndex counts only these rows, not
        // positions in the full courseStageList.
        val stageList = courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        stageList.forEachIndexed { stageIndex, courseStage ->
            if (courseStage is CourseStage) {
                courseStage.chapterList.forEachIndexed { chapterIndex, chapter ->
                    chapter.sectionList.forEachIndexed { itemIndex, item ->
                        if (!hasLiveIndex && item.isLiving) {
                            hasLiveIndex = true
                            // Without stages, the stage offset is 0 and only chapter and item
                            // offsets add up.
                            hasLiveStageIndex = if (hasStage) stageIndex else 0
                            hasLiveExpandIndex =
                                hasLiveStageIndex + chapterIndex.indexToHuman()
                            // The scroll index is built as expand index plus
                            // itemIndex.indexToHuman(), and the expand index as stage index plus
                            // chapterIndex.indexToHuman().
                            hasLiveScrollIndex =
                                hasLiveExpandIndex + itemIndex.indexToHuman()
                            logD("-------------------- hasLiveIndex $hasLiveStageIndex $hasLiveExpandIndex $hasLiveScrollIndex")
                        }
                        if (!isHistory && item.isHistory) {
                            isHistory = true
                            isHistoryStageIndex = if (hasStage) stageIndex else 0
                            isHistoryExpandIndex =
                                isHistoryStageIndex + chapterIndex.indexToHuman()
                            isHistoryScrollIndex =
                                isHistoryExpandIndex + itemIndex.indexToHuman()
                            logD("-------------------- isHistory $isHistoryStageIndex $isHistoryExpandIndex $isHistoryScrollIndex ")
                        }
                    }

                    // 默认展开第一个有子项的章节
                    if (!hasSubItem) {
                        if (chapter.hasSubItem()) {
                            hasSubItem = true
                            hasSubItemStageIndex = stageIndex
                            hasSubItemExpandIndex =
                                hasSubItemStageIndex + chapterIndex.indexToHuman()
                            // Chapter fallback never scrolls, so its scroll index stays -1.
                            hasSubItemScrollIndex = -1
                        }
                    }
                }
            }
        }

        // Priority is live, then studied, then first chapter with sub items, and every branch
        // below overwrites these starting values.
        var endStageIndex = 0
        var endExpandIndex = 0
        var endScrollIndex: Int

        if (hasLiveIndex) { // 有直播 默认展开到直播的位置
            endStageIndex = hasLiveStageIndex
            endExpandIndex = hasLiveExpandIndex
            endScrollIndex = hasLiveScrollIndex  // 不折叠 滚动到当前进度条
        } else if (isHistory) { // 有学习过
            endStageIndex = isHistoryStageIndex
            endExpandIndex = isHistoryExpandIndex
            endScrollIndex = isHistoryScrollIndex // 不折叠 滚动到当前进度条
        } else {
            endStageIndex = hasSubItemStageIndex
            endExpandIndex = hasSubItemExpandIndex
            endScrollIndex = hasSubItemScrollIndex //各种情况未学习过就展开第一个 不滚动到任何item
        }

        // The search runs on Dispatchers.IO, so the result goes back to the view through
        // viewNotifyMain.
        viewNotifyMain {
            refreshDefPosition(
                endStageIndex,
                endExpandIndex,
                endScrollIndex,
                hasStage = hasStage
            )
        }
    }

    /**
     * 用于之前展开的章节 再次与新数据做对比进行修复操作
     */
    fun recoverExpandedStatus(expanded: (index: Int) -> Unit, collapse: (index: Int) -> Unit) = launch(Dispatchers.IO) {
        // Unlike findExpandAndScrollIndex, indexes here are positions in the full courseStageList,
        // found by indexOf. The callbacks are invoked from this IO coroutine.
        courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .forEach { any ->
                (any as? CourseStage)?.let { stage ->

                    val stageIndex = courseStageList.indexOf(stage)
                    // cacheExpanded is the wanted state, and a callback fires only when it differs
                    // from isExpanded. The two checks below are exclusive, so exactly one callback
                    // runs per mismatch.
                    if (stage.cacheExpanded != stage.isExpanded) {
                        if (stage.cacheExpanded) {
                            expanded(stageIndex)
                        }
                        if (!stage.cacheExpanded) {
                            collapse(stageIndex)
                        }
                    }

                    // Chapters are checked even when their stage's own flags already match.
                    stage.chapterList.filter {
                        it.isExpanded != it.cacheExpanded
                    }.forEach { chapter->
                        val chapterIndex = courseStageList.indexOf(chapter)
                        // A chapter not present in the flat list gives -1 and is skipped, so no
                        // callback gets a negative index.
                        if (chapterIndex != -1) {
                            if (chapter.cacheExpanded) {
                                expanded(chapterIndex)
                            }
                            if (!chapter.cacheExpanded) {
                                collapse(chapterIndex)
                            }
                        }
                    }
                }
            }
    }

}
