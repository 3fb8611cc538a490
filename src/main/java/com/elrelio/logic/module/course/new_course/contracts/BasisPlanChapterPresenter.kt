/*
 * Loads and caches a study plan's chapter list per dxRole, and tracks which section is playing so
 * the view can expand, scroll to and refresh the right rows. fetchChapterDataSource either reuses
 * cached chapters or calls requestChapter, which passes a non-empty result to
 * handleChapterHistory. handleChapterHistory marks history on the IO dispatcher, then writes the
 * cache and calls onChapterCallBack on Main. The playing section is kept in curSection through
 * updateSection or updateSectionNoCache, and findNextSection and findCurIndex read it. A mock exam
 * section set through setRefreshSection is synced once by checkSectionCompleteState and then
 * cleared.
 */
package com.elrelio.logic.module.course.new_course.contracts

import android.net.Uri
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_CHAPTER
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addQuesEnableCache
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasisPlanChapterPresenter constructor(val dxRole: String, view: PlanChapterView) : BaseRCPresenter<PlanChapterView>(view) {

    @get:JvmName("chapterListValue") protected var chapterList: List<MultiItemEntity>? = null
    open var isForceRefresh = false
    private var refreshSection: Section? = null

    fun getChapterList() = PlanCacheModel.getChapterList(dxRole)

    fun getLastVideoRecord() = PlanCacheModel.getLastVideo(dxRole)

    private fun getPlaySectionList() = PlanCacheModel.getSectionList(dxRole)

    @get:JvmName("curSectionValue") protected var curSection: Section? = null
    protected fun getCurSection() = this.curSection

    /**
     * 设置刷新的章节，只有模考章节才需要同步
     */
    fun setRefreshSection(section: Section) {
        // Any non-mock section clears a pending sync, so only the most recently clicked mock exam
        // is checked.
        refreshSection = if (section.isMockExam) {
            section
        } else {
            null
        }
    }

    open fun onSectionClick(index: Int, item: Section) {
        // Sections flagged notUpdate or day off leave refreshSection as it was.
        if (!item.notUpdate() && !item.isDayOff) {
            setRefreshSection(item)
        }
    }

    open fun onIndexClick(item: CourseIndex) {

    }

    //章节数据源
    fun fetchChapterDataSource() {
        // Cached chapters are reused unless isForceRefresh is set, so subclasses can force one
        // network reload.
        if ((getChapterList() != null && !isForceRefresh)) {
            onChapterCallBack()
        } else {
            requestChapter(dxRole)
        }
    }

    private fun requestChapter(dxRole: String) {
        // The video record goes to PlanCacheModel before handleChapterHistory runs, so
        // getLastVideoRecord there sees this response's record.
        request(call = { ApiClient.retrofit().getPlanChapterList(dxRole) }, success = {
            val (indexList, videoRecord) = it.data
            PlanCacheModel.put(dxRole, videoRecord)
            if (indexList.isEmpty()) {
                // An empty list leaves isForceRefresh as it was, so the next fetch goes to the
                // network again.
                viewNotify { onIndexEmpty() }
            }
            if (indexList.isNotEmpty()) {
                isForceRefresh = false
                handleChapterHistory(indexList)
            }
        }, error = {
            it.toast()
        }, loading = false)
    }

    open fun onChapterCallBack() {}

    /**
     * Runs on IO because every section triggers a database write; cache writes and the callback
     * are moved back to Main.
     */
    fun handleChapterHistory(chapterList: List<MultiItemEntity>) = launch(Dispatchers.IO) {
        val safeChapterList = Collections.synchronizedList(chapterList)
        var stageChapterList: ArrayList<CourseIndex>? = null
        val videoRecord = getLastVideoRecord()
        // -1 stands for no record, so without a last video no section is marked as history.
        val historySectionId = videoRecord?.sectionId ?: -1
        safeChapterList.forEach {
            if (it is CourseIndex) {
                val curSectionList = mutableListOf<Section>()
                it.sectionList.forEach { section ->
                    section.isHistory = section.id == historySectionId && section.isBuy
                    //批量更新章节的购买状态
                    cMbaDao.updateChapterBuyState(section.id.toString(), section.isBuy)
                    curSectionList.add(section)
                }
                // Each chapter's sections are replaced by a synchronized wrapper around the
                // rebuilt list.
                it.sectionList = Collections.synchronizedList(curSectionList)
                //如果是入门章节的话，那就收集起来
                if (it.stage()) {
                    // The list is created lazily, so it stays null when no chapter is a stage
                    // chapter and the stage cache is then left alone.
                    if (stageChapterList == null) {
                        stageChapterList = ArrayList()
                    }
                    stageChapterList?.add(it)
                }
            }
        }
        // The cache is written and onChapterCallBack is called only after every section has been
        // marked.
        withContext(Dispatchers.Main) {
            //所有的课程
            PlanCacheModel.put(dxRole, safeChapterList)
            //入门章节
            stageChapterList?.let {
                PlanCacheModel.put(dxRole, it)
            }
            onChapterCallBack()
        }
    }

    //刷新定位章节
    fun findLastPosition() {
        var expandIndex = 0
        var scrollIndex = 0
        var isUnCompleteIndex = false//是否已定位到第一个有小节的章节
        val chapterList = getChapterList()
        //只取课程章节类型的条目
        chapterList?.filter {
            // index below counts only the kept entries, not positions in the full chapter list.
            it.itemType == ITEM_TYPE_LEVEL_CHAPTER
        }
                ?.forEachIndexed { index, multiItemEntity ->
                    if (multiItemEntity is CourseIndex) {
                        val sectionList = multiItemEntity.sectionList
                        sectionList.forEachIndexed { secIndex, section ->
                            if (section.isHistory) {
                                expandIndex = index
                                scrollIndex = index + secIndex.indexToHuman()
                                viewNotify { refreshDefPosition(expandIndex, scrollIndex) }
                                // The return leaves findLastPosition itself, so the first history
                                // section wins and the fallback notify below is skipped.
                                return
                            }
                        }
                        // With no history, the first chapter that has any sections is used; if
                        // none has sections, both positions stay 0.
                        if (sectionList.isNotEmpty() && !isUnCompleteIndex) {
                            expandIndex = index
                            scrollIndex = index
                            isUnCompleteIndex = true
                        }
                    }
                }
        viewNotify { refreshDefPosition(expandIndex, scrollIndex) }
    }

    /**
     * 定位到离开时候的小节
     */
    fun findPlaySectionPosition(section: Section) {
        var unCompleteIndex = 0
        var unCompleteSecIndex = 0
        val chapterList = getChapterList()
        // Unlike findLastPosition, every entry is counted and the last matching id wins; with no
        // match the view gets 0 and 0.
        chapterList?.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is CourseIndex) {
                val sectionList = multiItemEntity.sectionList
                sectionList.forEachIndexed { secIndex, item ->
                    if (item.id == section.id) {
                        unCompleteIndex = index
                        unCompleteSecIndex = index + secIndex.indexToHuman()
                    }
                }
            }
        }
        viewNotify { refreshDefPosition(unCompleteIndex, unCompleteSecIndex) }
    }

    /**
     * 获取当前列表的下一个章节
     */
    fun findNextSection(): Section? = run {
        //如果没有当前章节的话，那他不可能有下一章节
        if (curSection == null) {
            return@run null
        }
        //获取当前列表的一维章节列表
        val sectionList = getPlaySectionList()
        sectionList.forEachIndexed { index, item ->
            val nextSectionIndex = index + 1
            // Example: three sections with the current one at index 2 gives nextSectionIndex 3,
            // which is not below 3, so the result is null. An id that is not in the list also ends
            // in null.
            if (curSection!!.id == item.id && nextSectionIndex < sectionList.size) {
                return@run sectionList[nextSectionIndex]
            }
        }
        return@run null
    }

    //获取当前章节的位置
    fun findCurIndex(): Int {
        // indexOf compares by equality, so a section missing from the flat list also yields -1.
        return if (curSection == null) -1 else getPlaySectionList().indexOf(curSection)
    }

    //获取指定章节的位置
    fun findIndexById(section: Section) = getPlaySectionList().indexOf(section)

    //更新播放章节
    fun updateSection(section: Section) {
        curSection = section
        // Unlike updateSectionNoCache, this also passes the section to PlanCacheModel for dxRole.
        PlanCacheModel.update(dxRole, section)
    }

    //只更新当前章节，不更新缓存
    fun updateSectionNoCache(section: Section) {
        curSection = section
    }

    fun refreshSectionToUI() {
        curSection?.let {
            val chapterList = getChapterList()
            // The section is looked up in the chapter list itself, and -1 is sent when that list
            // is null or lacks the section.
            val index = chapterList?.indexOf(it) ?: -1
            viewNotify { refreshChapter(index) }
        }
    }

    fun refreshSectionToUI(item: Section) {
        val chapterList = getChapterList()
        val index = chapterList?.indexOf(item) ?: -1
        viewNotify { refreshChapter(index) }
    }

    /**
     * 更新练习，测试完成后的章节信息
     */
    fun refreshSectionPracticeStatic(section: SectionExamResultEvent) {
        val chapterList = getChapterList()
        chapterList?.forEach {
            if (it is CourseIndex) {
                // Ids are compared as strings because the event carries sectionId as text; only
                // the first match in each chapter is updated.
                it.sectionList.find {
                    it.id.toString() == section.sectionId
                }
                        ?.also { item ->
                            if (item.isQues || item.isPaper) {
                                // Only question and paper sections get the correct-count subtitle,
                                // but every matched section is marked finished and refreshed.
                                item.subHeadFirst = String.format(getString(R.string.course_section_question_correct_count), section.correctCnt, section.totalQuesCount)
                            }
                            item.quesFinish = true
                            item.isFinish = true
                            refreshSectionToUI(item)
                        }
            }
        }
    }

    /**
     * 完成讲义笔记
     */
    fun finishHandouts(item: Section, index: Int, updateHistory: Boolean) {
        request(call = { ApiClient.retrofit().planHandoutsFinish(item.id.toString()) }, success = {
            if (it.data == true) {
                item.isFinish = true
                // With updateHistory the section also becomes the current section and the whole
                // list is refreshed; otherwise only one row is refreshed.
                if (updateHistory) {
                    updateSection(item)
                    viewNotify {
                        refreshChapter()
                    }
                }
                if (!updateHistory) {
                    // An index of -1 means the caller did not know the position, so it is looked
                    // up in the flat section list.
                    viewNotify { refreshChapter(if (index == -1) findIndexById(item) else index) }
                }
            }
        })
    }

    /**
     * 同步服务器上面需要刷新的章节的完成状态
     */
    fun checkSectionCompleteState() {
        // Nothing is requested unless a mock exam section was set.
        val section = refreshSection ?: return
        request(call = { ApiClient.retrofit().checkSectionCompleteState(section.id.toString()) }, success = {
            if (it.data == true) {
                section.isFinish = true
                updateSection(section)
                viewNotify {
                    refreshChapter()
                }
            }
        }, finish = {
            refreshSection = null
        })
    }

    /**
     * 查询本地的试卷记录
     */
    fun queryPaperRecords(url: String?, down: () -> Unit) {
        // down runs on every path except when the user picks the ask option in the dialog.
        if (url == null) {
            down()
            return
        }
        val paperId = Uri.parse(url)?.getQueryParameterString("paperId") ?: ""
        //没有paperId，直接下一步
        if (paperId.isEmpty() || paperId == "0" || !paperId.isNumeric()) {
            down()
            return
        }
        PaperRecordUtils.getPaperRecordById(paperId.toInt()) {
            //有记录
            if (it != null) {
                viewNotify {
                    onShowPaperRecordDialog(goOn = {
                        MbaRouter.routerWithUrl(url, null, null, {
                            it.addQuesEnableCache()
                        })

                    }, delete = {
                        PaperRecordUtils.deletePaperRecordAndQuesMarks(paperId.toInt()) { down() }
                    })
                }
            } else {
                down()
            }
        }
    }
}
