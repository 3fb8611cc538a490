/*
 * Drives the course video player screen. Once chapters load, it picks the section whose id matches
 * assignSectionId from the cached section list, stores it as curSection and tells the view whether
 * it can play. When playback ends, the next step comes from the flat playSectionList. That is the
 * following section, or, when a daily plan is loaded into planTaskSectionIds, the next plan
 * section after a finish check. dxFinishResult caches that check per section, and
 * isLoadDxMissionFinish stops overlapping requests. Click handlers route sections by type to
 * playback, PDF viewing, live lookup or paper records. View changes go through viewNotify, or
 * through viewNotifyMain from IO coroutines.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.second2FriendlyTime
import com.elneren.common.util.toastLong
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.sync.playProgress
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.elrelio.service_lib.api.bean.VideoRecord
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * 视频主界面 Presenter
 */

class ChapterPlayerPresenter(courseId: String, view: ChapterView) :
    BasisChapterPresenter(courseId, view) {


    /**
     * Always hands the player adapter to the callback; the no-buy and chapter adapters are ignored
     * on this screen.
     */
    override fun setupAdapter(
        noBuy: CourseNoBuyChapterAdapter, adapter: CourseChapterAdapter,
        player: CourseChapterPlayerAdapter,
        callBack: (currentAdapter: BasisCourseIndexAdapter) -> Unit
    ) {
        callBack(player)
    }

    /**
     * 章节和课程加载完成后回调
     */
    override fun onChapterCallBack() {
        // Runs the base handling first so courseStageList and hasStage are filled before the view
        // is given them below.
        super.onChapterCallBack()
        viewNotify {
            provideChapter(courseStageList, hasStage)
            resetAllExpandStatus()
        }
        // The search runs on an IO coroutine, so the playable or locked notice arrives later, on
        // the main thread, and only if a matching section exists.
        findCurrentSection { section ->
            if (section.canPlay() && !section.isStepLock) {
                viewNotify(ChapterPlayerPresenterOnChapterCallBackPreparePlayer(section))
            } else {
                viewNotify(ChapterPlayerPresenterOnChapterCallBackAssignSectionNoCanPlay(section))
            }
        }
    }

    /**
     * 根据ID寻找并播放Section  -- 入口。章节加载完之后执行。
     * 章节中寻找想要播放的课程，寻找到，并播放。
     */
    private fun findCurrentSection(block: (section: Section) -> Unit) = launch(Dispatchers.IO) {
        // Ids are compared as strings because assignSectionId is a string. The first match wins
        // and the loop stops; with no match, nothing is set or notified.
        CourseCacheModel.getSectionList(courseId).forEach {
            if (it.id.toString() == assignSectionId) {
                // The position lookup starts its own coroutine, so it is not awaited before
                // curSection is set.
                findPlaySectionPosition(it)
                curSection = it
                viewNotifyMain(ChapterPlayerPresenterFindCurrentSectionNotify(block, it))
                return@launch
            }
        }
    }


    /**
     * 查找当前Section的下一节
     */
    private fun findNextSection(sectionId: Int?): Section? {
        // Returns the element after the first occurrence of sectionId in playSectionList that has
        // a successor. For ids [5, 7, 9], 7 gives 9, while 9, an unknown id or a null list give
        // null.
        sectionId ?: return null
        playSectionList?.forEachIndexed { index, section ->
            if (sectionId == section.id) {
                if (index + 1 < playSectionList!!.size) {
                    return playSectionList!![index + 1]
                }
            }
        }
        return null
    }

    /**
     * 此处可空
     */
    private var notePlayInfo: NotePlayInfo? = null
    /**
     * Decides what follows a section played from the notes page. Whether notePlayInfo is null
     * picks which family of notices is used, and the next section only counts if it is playable
     * and not step locked.
     */
    fun onSectionPlayEndFromNote(notePlayInfo: NotePlayInfo?) {
        this.notePlayInfo = notePlayInfo
        fromPage = PlayFrom.Note

        curSection ?: return

        if (notePlayInfo == null) {//无播放记录
            findNextSection(curSection!!.id)?.let { nextSection ->
                if (nextSection.canPlay() && !nextSection.isStepLock) {
                    //是否有作业
                    if (curSection!!.hasHomeWork()) {
                        // A current section with homework gets the homework prompt even when the
                        // next one is playable.
                        viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeCover(curSection!!, nextSection))
                    } else {
                        viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNotePrepare(nextSection))
                    }
                } else {
                    viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNoteReplay(curSection!!))
                }
            } ?: viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNoteReplay(curSection!!))
        } else {
            //有播放记录
            findNextSection(curSection!!.id)?.let { nextSection ->
                if (nextSection.canPlay() && !nextSection.isStepLock) {
                    // Returning here keeps the fallback notice below from firing as well.
                    viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeAndNoteCover(curSection!!, nextSection, notePlayInfo))
                    return
                }
            }
            viewNotify(ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeAndNoteCoverNoNext(curSection!!, notePlayInfo))
        }
    }

    private var dxFinishResult: DxMissionFinishResult? = null
    private var isLoadDxMissionFinish = false
    private var fromPage: PlayFrom = PlayFrom.Normal
    /**
     * Runs on IO because the plan branch may suspend on the network in syncCheckDxMissionFinish
     * before deciding.
     */
    fun onSectionPlayEnd() = launch(Dispatchers.IO) {
        fromPage = PlayFrom.Normal

        curSection ?: return@launch
        // Only sections in the loaded plan go through the finish check. Everything else, including
        // every section when no plan is loaded, takes the plain next-section path and returns.
        if (planTaskSectionIds.size > 0 && planTaskSectionIds.contains(curSection!!.id)) {
            //计划内视频
            if (null == dxFinishResult || dxFinishResult!!.sectionId != curSection!!.id) {
                // The cached result is reused only when it belongs to this same section; otherwise
                // the coroutine waits here for a fresh check.
                dxFinishResult = syncCheckDxMissionFinish(curSection!!.id)
            }
        } else {
            findNextSection(curSection!!.id)?.let { nextSection ->
                if (nextSection.canPlay() && !nextSection.isStepLock) {
                    viewNotifyMain(ChapterPlayerPresenterOnSectionPlayEndPrepare(nextSection))
                } else {
                    viewNotifyMain(ChapterPlayerPresenterOnSectionPlayEndPracticeCover(
                        curSection!!, nextSection
                    ))
                }
            } ?: viewNotifyMain(ChapterPlayerPresenterOnSectionPlayEndReplay(curSection!!))
            return@launch
        }
        // No result means no notice at all.
        if (null == dxFinishResult) return@launch

        if (dxFinishResult!!.isFinishDay || dxFinishResult!!.isFinishCourse) {//完成课程和任务
            viewNotifyMain(ChapterPlayerPresenterOnSectionPlayEndStudyPlanCompleted(dxFinishResult!!))
        } else {//未完成
            // index is the one-based position just after the current section in playSectionList,
            // or -1 if the section is absent; with ids [5, 7, 9] and current 7 it becomes 2.
            var index = playSectionList?.indexOfFirst { it.id == curSection!!.id } ?: -1
            if (index != -1) index += 1
            // Plan order, not list order, picks the next section. With plan [7, 12] and current 7,
            // section 12 is looked up in playSectionList and sent with index; the last plan
            // section sends nothing.
            planTaskSectionIds.forEachIndexed { i, planTaskId ->
                if (curSection!!.id == planTaskId) {
                    if (i + 1 < planTaskSectionIds.size) {
                        playSectionList?.find { it.id == planTaskSectionIds[i + 1] }?.let {section ->
                            viewNotifyMain(ChapterPlayerPresenterOnSectionPlayEndNextPlay(section,this@ChapterPlayerPresenter,index))
                        }
                    }
                    // Stops at the first plan entry matching the current id, whether or not a next
                    // one was found.
                    return@launch
                }
            }
        }
    }

    /**
     * The branches are tested in order and the first true one wins, so a step-locked section is
     * refused before its type is considered. A section matching none of them gets no notice, and
     * neither does a missing next section.
     */
    fun processNextSectionClick() {
        curSection ?: return
        findNextSection(curSection!!.id)?.let { nextSection ->
            when {
                nextSection.isStepLock -> viewNotify(ChapterPlayerPresenterProcessNextSectionClickUnlock)
                nextSection.isLiving -> viewNotify(ChapterPlayerPresenterProcessNextSectionClickPrepare(nextSection))
                nextSection.isQues || nextSection.isPaper -> viewNotify(ChapterPlayerPresenterProcessNextSectionClickQuestions)
                nextSection.isLiveWait -> viewNotify(ChapterPlayerPresenterProcessNextSectionClickLiveNotStart)
                nextSection.isLiveEnd -> viewNotify(NextLiveYetEndToast)
                nextSection.isDatum -> viewNotify(NextIsDatumToast)
                nextSection.notUpdate() -> viewNotify(NextSectionNotUpdatedToast)
                nextSection.canPlay() -> viewNotify(PreparePlayerForNextSection(nextSection))
            }
        }
    }

    /**
     * Returns false without reaching the base handler for live, locked, not-updated, non-video and
     * document sections; only the playable and paper paths fall through to the base class result.
     */
    override fun processSectionItemClick(section: Section, position: Int): Boolean {
        // Live sections first need their live type fetched, and the outcome is handled in the
        // SectionItemClickAction callback.
        if (section.isLive) {
            fetchLiveTypeBySectionId(section.id.toLong(), SectionItemClickAction(section, this, position))
            return false
        }

        when{
            section.isStepLock -> {
                toastLong(R.string.please_unlock_first)
                return false
            }
            section.notUpdate() -> {
                toastLong(R.string.section_not_updated)
                return false
            }
            section.isVodSectionButNotVideo -> {
                toastLong(R.string.section_not_updated)
                return false
            }
            section.isDatum -> {
                // The document opens and is marked finished only while an activity is attached;
                // either way, false is returned.
                mvpActivity?.let {
                    PdfViewActivity.start(it,section.fileUrl,section.title)
                    finishDatum(section.id)
                }
                return false
            }
            section.canPlay()-> viewNotify(PreparePlayerForItemClick(section))
            else -> {
                // Sections that are not locked, not documents and not playable are handled as
                // papers. Existing records lead to a continue-or-delete notice, and an empty
                // record set is handled by RouteSectionAndPausePlayer.
                queryPaperRecords(
                    section.sectionRoutePath,
                    section.sectionPaperId,
                    { goOn, delete -> viewNotify(ShowPaperRecordAndPausePlayer(goOn,delete)) },
                    RouteSectionAndPausePlayer(section,this)
                )
            }
        }
        return super.processSectionItemClick(section, position)
    }

    fun processSectionChildClick(section: SectionHomeWork) {

        // Homework type 1 is shown as a PDF titled after the current section and marked finished
        // against that section's id, or 0 when there is none. Any other type goes through paper
        // records with the current section's paper id.
        when(section.homeworkType){
            1 -> mvpActivity?.let {
                PdfViewActivity.start(it,section.routePathUrl,curSection?.title?:"")
                finishDatum(curSection?.id?:0)
            }
            else -> queryPaperRecords(
                section.routePathUrl,
                curSection?.sectionPaperId?:0,
                { goOn, delete -> viewNotify(ShowPaperRecordDialog(goOn,delete)) },
                RouteToSectionWork(section)
            )
        }
        // Sent after either branch, whatever the homework type.
        viewNotify(ChildClickPausePlayer)
    }


    override fun sectionComplete() {

    }

    /**
     * Searches stage items (itemType 17 that are CourseStage) for the note's section and stops at
     * the first match; if nothing matches, nothing changes.
     */
    fun processNoteSectionClick(noteSection: NotePlayInfo){
        val currentSectionId = noteSection.noteSection.sectionId
        courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE}.forEach {
            if (it is CourseStage){
                it.chapterList.forEach {
                    it.sectionList.forEach {
                        if (currentSectionId == it.id){
                            if (it.videoRecord!=null){
                                // An existing record only gets the note's percent; its finished
                                // flag and times stay as they were.
                                it.videoRecord?.playPercent = noteSection.note.playPercent
                            }else{
                                val playTime = (it.playProgress.toLong()).second2FriendlyTime()
                                //播放进度大于99%视为完成
                                val finished = noteSection.note.playPercent > 9900
                                // Percent is stored scaled so that 9900 means 99%: a note at 9950
                                // builds a finished record, one at 9900 an unfinished one. The
                                // time fields come from the stored play progress.
                                it.videoRecord = VideoRecord(
                                    finished,
                                    noteSection.note.playPercent,
                                    it.id,
                                    playTime,
                                    it.playProgress)
                            }
                            viewNotify {
                                viewNotify(PreparePlayerForNote(it))
                            }
                            return
                        }
                    }
                }
            }
        }

    }

    fun exitPlayer(){
        // Passes the current section, if any, to updateSection before the bus event is posted.
        curSection?.run (::updateSection)
        postEvent(BusEvent(BusEvent.EVENT_REFRESH_CHAPTER))
    }

    /**
     * 是否首次切换，首次切换时不计算播放位置
     */
    private var isFirstScroll = true
    /**
     * 播放位置
     */
    fun switchSection() {
        // Runs inside viewNotify. Plan sections trigger a finish check; other sections get a toast
        // only while a plan is loaded.
        viewNotify {
            curSection?.let {
                if (planTaskSectionIds.contains(it.id)) {
                    checkDxMissionFinish(it.id)
                }else if(planTaskSectionIds.isNotEmpty()) {
                    toastShort("正在播放非计划内视频")
                }
                // The first call only clears the flag and computes no position.
                if (!isFirstScroll)findPlaySectionPosition(it)
                isFirstScroll = false
            }
        }
    }

    /**
     * 计算播放视频的位置
     */
    private fun findPlaySectionPosition(section: Section) = launch(Dispatchers.IO) {
        // Positions are indexes into the flattened courseStageList; all stay 0 until the section
        // is found.
        var stageP = 0
        var chapterP = 0
        var sectionP = 0
        courseStageList.filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach { cs ->
            if (cs is CourseStage) {
                cs.chapterList.forEachIndexed { index, chapter ->
                    chapter.sectionList.forEachIndexed { i, s ->
                        if (s.id == section.id) {
                            // Without stages the stage rows are not counted, so stageP is 0.
                            stageP = if (hasStage) courseStageList.indexOf(cs) else 0
                            // When the stage is collapsed, the chapter position is derived from
                            // the stage position plus the chapter's index through indexToHuman;
                            // sections of a collapsed chapter are placed the same way from
                            // chapterP.
                            chapterP = if (cs.isExpanded) {
                                courseStageList.indexOf(chapter)
                            } else {
                                stageP + index.indexToHuman()
                            }
                            sectionP = if (chapter.isExpanded) {
                                courseStageList.indexOf(s)
                            } else {
                                chapterP + i.indexToHuman()
                            }
                            // Sends the first match only; a section that is not found sends
                            // nothing.
                            viewNotifyMain(ChapterPlayerPresenterFindPlaySectionPositionNotify(stageP, chapterP, sectionP,this@ChapterPlayerPresenter))
                            return@launch
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查度信考期是否完成
     */
    private fun checkDxMissionFinish(sectionId: Int) {
        // Skips when a result for this section is already cached or a check is in flight, so
        // repeated switches start at most one request.
        if (dxFinishResult?.sectionId == sectionId || isLoadDxMissionFinish) return
        isLoadDxMissionFinish = true
        // The flag is cleared in the finally block, so a failed request does not block later
        // checks.
        request({ checkDxMissionFinishRequest(sectionId) }, {
            dxFinishResult = it.data
        }, finish = {
            isLoadDxMissionFinish = false
        })
    }

    /**
     * Section ids of the loaded daily plan, in plan order. Empty means no plan, which sends every
     * play end down the plain next-section path.
     */
    private val planTaskSectionIds = arrayListOf<Int>()

    /**
     * 同步检查度信考期完成情况
     */
    private suspend fun syncCheckDxMissionFinish(sectionId: Int): DxMissionFinishResult? =
        suspendCoroutine { cont ->
            request(
                { checkDxMissionFinishRequest(sectionId) },
                ResumeWithDxMissionFinish(cont), ResumeWithDxMissionFailure(cont)
            )
        }

    /**
     * 拉度信考期sectionId
     */
    fun fetchCourseMissionDailySection(taskdId: Int) {
        // courseId must be a numeric string for toInt(). Null data leaves the previous plan
        // untouched. Otherwise the list is replaced, and the current section is checked at once if
        // it belongs to the new plan.
        request(
            { ApiClient.retrofit().getCourseMissionDailySection(courseId.toInt(), taskdId) },
            {
                if (null != it.data) {
                    planTaskSectionIds.clear()
                    planTaskSectionIds.addAll(it.data!!)
                    curSection?.let {s ->
                        if (planTaskSectionIds.contains(s.id)) {
                            checkDxMissionFinish(s.id)
                        }
                    }
                }
            }
        )
    }
}
