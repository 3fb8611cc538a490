/*
 * Holds one course's chapter and section state, read from CourseCacheModel by courseId, and drives
 * a ChapterView through view notifications. Chapters are loaded through request, or taken from the
 * cache. handleChapterHistoryAndDownload then works on the IO dispatcher: it merges local download
 * state and the history marker into the list and sets the first and last flags. It hands the
 * result to applyChapterDisplay on the main dispatcher. Play progress, practice results and
 * finished material update curSection and nextLearnSection, and can unlock the step-locked
 * sections that follow. The needSyncSectionStatus flag is raised by completion events and consumed
 * by checkSectionCompleteState.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseResp
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.PairAB
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.client.ApiClient
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 章节列表 Presenter 基类
 * 1. 获取章节列表并刷新列表
 * 2. adapter 及课节点击逻辑处理
 */
abstract class BasisChapterPresenter constructor(
    val courseId: String,
    view: ChapterView
) : BaseRCPresenter<ChapterView>(view) {

    /**
     * When true, fetchChapterDataSource requests chapters again even if the cache already holds a
     * list.
     */
    var isForceRefresh = false
    /**
     * These getters query CourseCacheModel on every access, so each read sees the current cache
     * contents rather than a snapshot.
     */
    protected val courseStageList get() = CourseCacheModel.getList(courseId)
    private val lastVideoRecord get() = CourseCacheModel.getLastVideo(courseId)
    internal val playSectionList get() = CourseCacheModel.getSectionList(courseId)
    val hasStage get() = CourseCacheModel.hasStage(courseId)
    protected var curSection: Section? = null  // 当前播放器中播放的Section
    protected var nextLearnSection: Section? = null
    /**
     * Set only by onChapterCallBack for courses without stages, and read by processIndexLocation;
     * it stays 0 until a stageless list has been seen.
     */
    private var chapterCount = 0
    /**
     * Raised by updateSectionPracticeStatic (when updateHistory is true) and by
     * updateRecordAfterCheckFinish; checkSectionCompleteState clears it and sends at most one
     * sync.
     */
    private var needSyncSectionStatus = false
    /**
     * When numeric, calculateChapter uses this id instead of the last video record to mark the
     * history section.
     */
    var assignSectionId = ""    // 指定定位的课节id

    /**
     * 章节数据就绪后回调，通知界面章节数量及是否达到40章
     */
    open fun onChapterCallBack() {
        // Only stageless courses report a count; the chapters are those of the first list entry.
        // If the list is empty or that entry is not a CourseStage, the previous chapterCount is
        // kept.
        if (!hasStage) {
            if (courseStageList.isNotEmpty() && courseStageList.first() is CourseStage) {
                val first = courseStageList.first() as CourseStage
                chapterCount = first.chapterList.size
            }
            // The flag turns on at 40 chapters, e.g. 45 chapters gives enable = true and a label
            // formatted with 45.
            val enable = chapterCount >= 40
            viewNotify(
                ShowIndexViewAction(
                    enable,
                    String.format(getString(R.string.course_index_count), chapterCount)
                )::invoke
            )
        }
    }

    fun fromAIClassFetchChapterDataSource(taskId: Int) {
        // courseId.toInt() throws if courseId is not numeric. If the daily response has null data,
        // no chapter request is made; otherwise FromAIClassChapterFilter is passed as the
        // filtration.
        request({ ApiClient.retrofit().getCourseMissionDailySection(courseId.toInt(), taskId) }, { dailyResp ->
            dailyResp.data?.let { requestChapter(courseId, FromAIClassChapterFilter(it)::invoke) }
        })
    }

    fun fetchChapterDataSource() {
        // A network request is made only when the cache is empty or a refresh is forced; otherwise
        // the cached list is reused and only the count callback runs.
        if (courseStageList.isEmpty() || isForceRefresh) {
            requestChapter(courseId)
        } else {
            onChapterCallBack()
        }
    }

    private fun requestChapter(
        courseId: String,
        filtration: ((courseResp: CourseResp) -> CourseResp)? = null
    ) {
        // The request is made with the loading view, and its loader and success handler are
        // built for this courseId.
        request(
            CourseIndexRequest(courseId),
            CourseIndexHandler(filtration, courseId, this),
            HttpErrorToast,
            loading = true,
        )
    }

    abstract fun setupAdapter(
        noBuy: CourseNoBuyChapterAdapter,
        adapter: CourseChapterAdapter,
        player: CourseChapterPlayerAdapter,
        callBack: (BasisCourseIndexAdapter) -> Unit,
    )

    /**
     * 课节点击处理，子类可重写
     * @return true 表示继续执行后续逻辑
     */
    open fun processSectionItemClick(section: Section, position: Int): Boolean {
        // The default lets every click continue; subclasses return false to stop the rest of the
        // click handling.
        return true
    }

    /**
     * 处理历史上次观看视频 + 下载过程状态
     */
    fun handleChapterHistoryAndDownload(courseStageList: List<MultiItemEntity>): Job = launch(Dispatchers.IO) {
        // Local SectionModel rows are read on the IO dispatcher before the list is annotated, so
        // download states match the database at this moment.
        val sectionModels = sqlExecute { QuerySectionsByCourse(this@BasisChapterPresenter)() }
        calculateChapter(courseStageList, this@BasisChapterPresenter, sectionModels)
    }

    private suspend fun calculateChapter(list: List<MultiItemEntity>, presenter: BasisChapterPresenter, sqlModels: List<SectionModel>?) {
        // The synchronized wrapper is backed by the caller's list, so the flags set below change
        // the caller's objects as well.
        val dataList = Collections.synchronizedList(list)
        // -1 is the default, so without an assigned id or last record, only a section whose id is
        // -1 would be marked as history.
        var section = -1
        // A numeric assigned id wins, e.g. "305" marks section 305 even if the last video record
        // points elsewhere.
        if (presenter.assignSectionId.isNotEmpty() && presenter.assignSectionId.isNumeric()) {
            section = presenter.assignSectionId.toInt()
        } else
            lastVideoRecord?.let { section = it.sectionId }
        // 17 为阶段条目类型
        dataList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
            .forEachIndexed { indexStage, it ->
                if (it is CourseStage) {
                    val stageList = mutableListOf<CourseChapter>()
                    // Index of the stage's final chapter; every section of that chapter gets
                    // lastChapter = true.
                    val stageLast = it.chapterList.size - 1
                    it.chapterList.forEachIndexed { index, chapter ->
                        val sections = mutableListOf<Section>()
                        chapter.sectionList.forEach { section2 ->
                            // 根据上次观看视频sectionId 显示上次观看进度
                            section2.isHistory = section == section2.id

                            // 同步本地下载状态
                            sqlModels?.firstOrNull { sql -> sql.id == section2.id }
                                ?.let { sqlModel -> section2.downloadState = sqlModel.downloadState }
                            // Sections are copied into a new list that replaces
                            // chapter.sectionList after the loop.
                            sections.add(section2)
                            section2.isLastChapter = index == stageLast
                            // True for every section of the final stage-type item, counted among
                            // items of type 17 only.
                            section2.isLastStage = indexStage == dataList.filter { it2 -> it2.itemType == ITEM_TYPE_LEVEL_STAGE }.size - 1
                        }
                        chapter.sectionList = Collections.synchronizedList(sections)
                        if (chapter.sectionList.isNotEmpty()) {
                            // A chapter with a single section gets both first and last on that
                            // same section.
                            chapter.sectionList.first().isFirst = true
                            chapter.sectionList.last().isLast = true
                        }
                        stageList.add(chapter)
                    }
                    it.chapterList = Collections.synchronizedList(stageList)
                    if (it.chapterList.isNotEmpty()) {
                        it.chapterList.first().isFirst = true
                        it.chapterList.last().isLast = true
                    }
                    // Stage flags follow the position among type-17 items, so any other item types
                    // between stages do not shift them.
                    it.isFirst = indexStage == 0
                    it.isLast = indexStage == dataList.filter { it2 -> it2.itemType == ITEM_TYPE_LEVEL_STAGE }.size - 1
                    if (it.isLast && it.chapterList.isNotEmpty()) {
                        // Only the final chapter of the final stage carries lastStage at chapter
                        // level.
                        it.chapterList.last().isLastStage = true
                    }
                }
            }
        // Display is applied on the main dispatcher, with the resolved history id so the view can
        // locate that section.
        withContext(Dispatchers.Main) {
            CalculateChapterTask(presenter, dataList, section)()
        }
    }

    /**
     * 开启的时候让上次观看视频可见
     */
    fun onResumeChapterExpandAndScroll() = launch(Dispatchers.IO) {
        // Stops at the first chapter that holds a history section and sends exactly one
        // notification: expand its stage if collapsed, else expand its chapter, else scroll to the
        // section.
        val results = courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        results.forEach {
            if (it is CourseStage) {
                it.chapterList.forEach { chapter ->
                    val section = chapter.sectionList.firstOrNull { section ->
                        section.isHistory
                    }
                    if (section != null) {
                        when {
                            !it.isExpanded -> {
                                viewNotifyMain(RefreshChapterNotify::invoke)
                                return@launch
                            }

                            !chapter.isExpanded -> {
                                // Positions are indexes in the flat cached list; indexOf gives -1
                                // if the chapter is not in it.
                                val indexOf = courseStageList.indexOf(chapter)
                                viewNotifyMain(ScrollChapterAction(indexOf)::invoke)
                                return@launch
                            }

                            else -> {
                                val indexOf = courseStageList.indexOf(section)
                                viewNotifyMain(ScrollSectionAction(indexOf)::invoke)
                                return@launch
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按每20章划分目录定位区间
     */
    fun processIndexLocation() {
        // Splits chapters into blocks of 20, e.g. 45 chapters give 0..19, 20..39 and 40..44. With
        // 0 chapters one empty range 0..-1 is sent, because the do-while body runs once.
        val pairs = mutableListOf<PairAB<Boolean, IntRange>>()
        do {
            val startIndex = pairs.size * 20
            var endIndex = (startIndex + 20) - 1
            // The last block is clipped to the final chapter index.
            endIndex = if (endIndex <= chapterCount - 1) endIndex else (chapterCount - 1)
            val range = startIndex..endIndex
            pairs.add(PairAB(false, range))
        } while (endIndex < (chapterCount - 1))
        viewNotify(ShowIndexPopupAction(pairs)::invoke)
    }

    /**
     * 更新当前播放 Section 并写入缓存
     */
    fun updateSection(section: Section) {
        // curSection changes at once; only the cache write runs on the IO dispatcher.
        curSection = section
        launch(Dispatchers.IO) {
            CourseCacheModel.update(courseId, section)
        }
    }

    /**
     * Same as updateSection but without writing to CourseCacheModel.
     */
    fun updateSectionNoCache(section: Section) {
        curSection = section
    }

    // 更新当前课节播放进度
    fun updatePercentRecord(percent: Float) {
        // This overload only records progress and never triggers unlocking.
        curSection?.let { it.updateRecord(percent) }
    }

    fun updatePercentRecord(percent: Int) {
        curSection?.let { it.updateRecord(percent) }
        // A section that is still step-locked records progress but unlocks nothing; a finished
        // unlocked section unlocks the following sections and refreshes the view.
        if (curSection?.isStepLock == true) return
        if (curSection?.isFinish == true) {
            curSection?.let { unlockConditionsSection(it.id, true) }
        }
    }

    fun refreshSectionToUI() {
        curSection?.let {
            // indexOf gives -1 if curSection is not in the cached list, and that value is passed
            // on unchanged.
            val position = courseStageList.indexOf(it)
            viewNotify(RefreshChapterAction(position))
        }
    }

    // 练习完成后更新对应课节的练习统计并刷新列表
    fun updateSectionPracticeStatic(section: SectionExamResultEvent, updateHistory: Boolean) {
        // Sections are matched by comparing the numeric id as a string with the event's sectionId.
        val list = courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }
        list.forEach { cs ->
            (cs as? CourseStage)?.chapterList?.forEach {
                it.sectionList.forEach { section2 ->
                    if (section2.id.toString() == section.sectionId) {
                        val correctRateStr = String.format(getString(R.string.course_section_question_correct_count), section.correctCnt, section.totalQuesCount)
                        val hasHomeWork = section2.hasHomeWork()
                        // Homework sections only get their homework statistics updated; they are
                        // not marked finished and trigger no unlocking.
                        if (hasHomeWork) {
                            section2.homework!!.subTitleFirst = ""
                            section2.homework!!.subTitleSecond = correctRateStr
                            section2.homework!!.isFinish = true
                            section2.homework!!.quesNum = section.totalQuesCount
                            section2.homework!!.quesCorrectCnt = section.correctCnt
                        }
                        if (!hasHomeWork) {
                            // Question and paper sections are marked finished; with updateHistory
                            // they also become curSection, are written to the cache, and flag a
                            // status sync.
                            if (section2.isQues || section2.isPaper) {
                                section2.subHeadFirst = ""
                                section2.subHeadSecond = correctRateStr
                                section2.quesFinish = true
                                section2.isFinish = true
                                if (updateHistory) {
                                    needSyncSectionStatus = true
                                    updateSection(section2)
                                }
                                findNextStudyEnable(section2.id)
                                // The event id matched a numeric id's string form above, so toInt
                                // succeeds here. No refresh is asked for because
                                // PracticeRefreshChapter follows.
                                unlockConditionsSection(section.sectionId.toInt(), false)
                            }
                        }
                        // 刷新练习统计状态
                        viewNotify(PracticeRefreshChapter)
                        // Only the first matching section is handled.
                        return
                    }
                }
            }
        }
    }

    /**
     * A finished curSection flags the sync and runs the sectionComplete hook; an unfinished or
     * null one does nothing.
     */
    fun updateRecordAfterCheckFinish() {
        if (curSection?.isFinish == true) {
            needSyncSectionStatus = true
            sectionComplete()
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    open fun sectionComplete() {}

    // 同步课节完成状态
    fun checkSectionCompleteState() {
        // The flag is cleared before the request, so a second call does not resend; if curSection
        // is null the flag is still cleared and nothing is sent.
        if (needSyncSectionStatus) {
            needSyncSectionStatus = false
            curSection?.let { notNullSection ->
                request({ CheckSectionCompleteStateRequest(notNullSection)() }, CheckSectionCompleteStateCallback(notNullSection, this)::invoke)
            }
        }
    }

    // 查询课节对应的直播类型
    fun fetchLiveTypeBySectionId(id: Long, block: (Int) -> Unit) {
        // The result handler built from block receives the request's outcome.
        request({ FetchLiveTypeBySectionIdRequest(id)() }, FetchLiveTypeBySectionIdCallback(block)::invoke)
    }

    // 查询试卷纪录
    fun queryPaperRecords(url: String?, paperId: Int, block: (() -> Unit, () -> Unit) -> Unit, down: () -> Unit) {
        // A null url or a paperId of 0 or below skips the record lookup and calls down directly.
        if (url == null) {
            down()
            return
        }
        if (paperId > 0) {
            PaperRecordUtils.getPaperRecordById(paperId, QueryPaperRecordsHandler(block, url, this, paperId, down))
        } else {
            down()
        }
    }

    fun finishDatum(sectionId: Int) {
        // Once the request's result callback runs, the next section to learn is recomputed and the
        // following sections are unlocked with a view refresh.
        request({ FinishDatumRequest(sectionId)() }, {
            findNextStudyEnable(sectionId)
            unlockConditionsSection(sectionId, true)
        })
    }

    /**
     * Sets nextLearnSection to the first section, from the given one onward, that is study-enabled
     * and unfinished; an id of -1 starts from the first study-enabled section.
     */
    fun findNextStudyEnable(sectionId: Int) {
        val sections = playSectionList ?: return
        val realSectionId = if (sectionId == -1) {
            val firstOrNull = sections.firstOrNull { it.studyEnable } ?: return
            firstOrNull.id
        } else sectionId
        val index = sections.indexOfFirst { it.id == realSectionId }
        // An unknown id returns early and leaves nextLearnSection as it was.
        if (index == -1) return
        // Iteration begins at the found section for -1, otherwise at index.indexToHuman().
        for (section in sections.listIterator(if (sectionId == -1) index else index.indexToHuman())) {
            if (section.studyEnable && !section.isFinish) {
                this.nextLearnSection = section
                return // 找到第一个即可返回
            }
        }
        // No candidate remains, so there is no next section to learn.
        this.nextLearnSection = null
    }

    private fun unlockConditionsSection(sectionId: Int, needRefresh: Boolean) {
        val sections = playSectionList ?: return
        // With no known next section, the next section is searched for; if none is found, the
        // sections after sectionId are unlocked anyway.
        if (this.nextLearnSection == null) {
            findNextStudyEnable(sectionId)
            if (this.nextLearnSection == null) {
                unlockFollowingSections(sections, needRefresh, sectionId, this)
                return
            }
        }
        // With a next section known, unlocking happens only while that section is still
        // step-locked.
        if (this.nextLearnSection?.isStepLock != true) return
        unlockFollowingSections(sections, needRefresh, sectionId, this)
    }

    private fun unlockFollowingSections(sections: List<Section>, needRefresh: Boolean, sectionId: Int, presenter: BasisChapterPresenter) {
        if (sections.isEmpty()) return
        val currentIndex = sections.indexOfFirst { it.id == sectionId }
        if (currentIndex == -1) return
        val nextIndex = currentIndex + 1
        // Unlocks up to the first study-enabled unfinished section after the current one, or up to
        // the end. E.g. for current index 1 of 4, with index 2 finished and index 3 enabled,
        // indexes 2..3 are unlocked. If the current section is last, nextIndex exceeds lastRange
        // and nothing changes.
        val lastRange = (nextIndex until sections.size).firstOrNull { sections[it].studyEnable && !sections[it].isFinish } ?: (sections.size - 1)
        if (nextIndex <= lastRange) {
            for (index in nextIndex..lastRange) {
                sections[index].isStepLock = false
            }
        }
        // The view is told only when the caller asks for it; the practice path refreshes through
        // its own notification instead.
        if (needRefresh) {
            presenter.viewNotify(UnlockRefreshChapter)
        }
    }

}
