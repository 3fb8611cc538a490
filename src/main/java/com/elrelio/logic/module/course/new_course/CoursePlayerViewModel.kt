/*
 * Drives the side panel of a course video player: it holds the current section's handouts,
 * highlights and homework, and on each playback progress tick it works out which handout and which
 * highlight match the playback time, and whether homework should pop up near the end.
 * loadPlayerSection must run for each new section before progress updates, because it resets the
 * two roll indices and refills the lists those checks search. Selection changes are made by
 * mutating flags on the list items in place and then publishing an AdapterDataDiff of (previous
 * index, new index), which the UI applies and clears through the consume methods. What the right
 * side panel shows is one StateFlow, switched by the click handlers, play end, the homework popup
 * and showStudyPlan.
 */
package com.elrelio.logic.module.course.new_course

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.elrelio.service_lib.api.bean.SignResult
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CoursePlayerViewModel : ViewModel() {

    // 当前课程详情信息
    var courseDetail: CourseDetail? = null

    // 课程是否显示讲义按钮
    var courseShowHandout = false

    // 课程是否显示高亮按钮
    var courseShowHighlight = false

    // 当前章节信息
    private val _currentSection = MutableStateFlow<Section?>(null)

    // 当前章节的讲义列表
    private val _handouts = MutableStateFlow<List<HandoutsModel>>(emptyList())
    /**
     * List items are mutated in place (isCurrent, userSign) without emitting a new list, so
     * observers learn of those changes only through handoutDiff.
     */
    val handouts = _handouts.asStateFlow()

    // 当前章节的作业
    private val _homework = MutableSharedFlow<SectionHomeWork?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With replay 1 and DROP_OLDEST, emit never suspends and replayCache always holds the latest
     * homework, which the rest of the class reads as the current value.
     */
    val homework = _homework.asSharedFlow()
    /**
     * Section id for which the homework popup has already fired during the current end-of-video
     * window; it is cleared whenever progress leaves that window.
     */
    private var homeworkSectionId: Int? = null

    /**
     * Falls back to 0 when no section is loaded.
     */
    private val sectionId: Int
        get() = _currentSection.value?.id ?: 0

    private val _dxMission = MutableStateFlow<DxMissionFinishResult?>(null)
    val dxMission = _dxMission.asStateFlow()

    // 当前章节的高亮列表
    private val _highlights = MutableStateFlow<List<SectionHighlight>>(emptyList())
    val highlights = _highlights.asStateFlow()

    // 当前高亮/激活的高亮
    private var cacheHighlightRollIndex = -1

    // 当前讲义、绘画的页面的index
    private var cacheHandoutRollIndex = -1

    private val _currentSideContent = MutableStateFlow(SideContentType.None)
    val currentSideContent = _currentSideContent.asStateFlow()

    // 讲义的字体大小
    private val _handoutsFontSize = MutableStateFlow(UserController.fetchHandoutsFontSize())
    val handoutsFontSize = _handoutsFontSize.asStateFlow()

    // 高亮列表的数据变化 diff
    // stale 上一个高亮的index
    // fresh 当前高亮的index
    private val _highlightDiff = MutableStateFlow<AdapterDataDiff?>(null)
    /**
     * Null means no pending change; a non-null value stays until consumeHighlightDiff clears it.
     */
    val highlightDiff = _highlightDiff.asStateFlow()

    // 讲义列表的数据变化 diff
    // stale 上一个讲义的index
    // fresh 当前讲义的index
    private val _handoutDiff = MutableStateFlow<AdapterDataDiff?>(null)
    val handoutDiff = _handoutDiff.asStateFlow()

    fun loadPlayerSection(
        section: Section,
        fetchHandouts: suspend () -> List<HandoutsModel>,
        fetchHighlights: suspend () -> List<SectionHighlight>
    ) = viewModelScope.launch {
        // 重置讲义 & 高亮定位index，初始值必须是-1
        cacheHighlightRollIndex = -1
        // Reset before the lists are replaced so an index from the previous section never points
        // into the new section's lists.
        cacheHandoutRollIndex = -1

        _currentSection.value = section

        // Handouts are fetched only when the section reports at least one; otherwise the list is
        // emptied so the old section's handouts disappear.
        if (section.handoutsCnt <= 0) {
            _handouts.value = emptyList()
        } else {
            val deferred = async { fetchHandouts() }
            _handouts.value = deferred.await()
        }

        // Highlights are fetched only when outlookFlag is set; the handout fetch is awaited first,
        // so the two fetches run one after the other.
        if (!section.outlookFlag) {
            _highlights.value = emptyList()
        } else {
            val deferred = async { fetchHighlights() }
            _highlights.value = deferred.await()
        }

        // 设置作业
        _homework.emit(section.homework)

        // 清空右侧展示内容
        sendRightSideContent(SideContentType.None)
    }


    fun onPlayEnd() {
        sendRightSideContent(SideContentType.None)
    }

    /**
     * Progress and duration must be in the same unit as jumpTime and startTimeNum, since they are
     * compared directly against them.
     */
    fun updateProgress(progress: Int, duration: Int) {
        // 检查视频播放是否需要弹出作业
        checkProgressHomeworkPopup(progress, duration)

        // 检查当前时间对应的讲义
        checkProgressHasHandouts(progress)

        // 检查当前时间对应的高亮
        checkProgressHasHighlights(progress)
    }

    fun onHandoutClick() {
        sendRightSideContent(SideContentType.Handout)
    }

    fun onHighlightClick() {
        sendRightSideContent(SideContentType.Highlight)
    }

    fun onHomeworkClick() {
        // The homework panel opens only if a non-null homework has been emitted for the section.
        _homework.replayCache.lastOrNull()?.let {
            sendRightSideContent(SideContentType.Homework)
        }
    }

    fun onHideRightSide() {
        sendRightSideContent(SideContentType.None)
    }

    fun showStudyPlan(dxFinishResult: DxMissionFinishResult) {
        _dxMission.value = dxFinishResult
        sendRightSideContent(SideContentType.StudyPlan)
    }

    fun updateNoteMark(obj: Any?) {
        if (obj == null) return
        // obj is read as a Pair of a noteSectionId and a Boolean mark; only the first handout with
        // that id is updated, and the return ends the whole method.
        val pairMsg = obj as Pair<*, *>
        handoutsList.forEachIndexed { index, model ->
            if (model.noteSectionId != pairMsg.first) return@forEachIndexed
            model.userSign = pairMsg.second as Boolean
            // The third argument is false here, unlike the true passed by the seek and progress
            // paths.
            _handoutDiff.value = AdapterDataDiff(cacheHandoutRollIndex, index, false)
            return
        }
    }

    /**
     * userSign is the mark state before the toggle: on success the toast names the new state, the
     * stored flag is flipped and a diff is published for that handout; a null or unsuccessful
     * result only shows the failure toast.
     */
    fun switchRelatedNoteMark(
        update: suspend () -> SignResult?,
        userSign: Boolean, noteId: Int, onNotice: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            val deferred = async { update() }
            val result = deferred.await()
            if (result?.isSucess == true) {
                toastShort(
                    if (userSign) R.string.com_unmarked else R.string.com_marked
                )
                handoutsList.find { it.noteSectionId == noteId }?.userSign = !userSign
                val index = handoutsList.indexOfFirst { it.noteSectionId == noteId }
                if (index != -1) {
                    _handoutDiff.value = AdapterDataDiff(cacheHandoutRollIndex, index, false)
                }
            } else {
                toastShort(R.string.com_operate_failure)
            }
        }
    }

    /**
     * Reads the current list on every access, so it always reflects the latest loadPlayerSection.
     */
    private val handoutsList: List<HandoutsModel>
        get() = _handouts.value

    /**
     * Out-of-range positions are ignored; otherwise exactly one highlight ends up selected. For
     * example, with the cache at 2 and position 5, the diff is (2, 5, true).
     */
    fun seekToHighlight(position: Int) {
        val highlightList = _highlights.value
        if (position < 0 || position >= highlightList.size) return
        val oldIndex = cacheHighlightRollIndex
        highlightList.forEachIndexed { index, highlight ->
            highlight.isSelected = index == position
        }
        cacheHighlightRollIndex = position
        _highlightDiff.value = AdapterDataDiff(oldIndex, position, true)
    }

    fun seekToHandout(position: Int) {
        val handoutList = _handouts.value
        if (position < 0 || position >= handoutList.size) return
        val oldIndex = cacheHandoutRollIndex
        handoutList.forEachIndexed { index, handout ->
            handout.isCurrent = index == position
        }
        cacheHandoutRollIndex = position
        _handoutDiff.value = AdapterDataDiff(oldIndex, position, true)
    }

    /**
     * Locates the highlight by id in the current list and does nothing if it is not there.
     */
    fun seekToHighlight(highlight: SectionHighlight) {
        val highlightPosition = _highlights.value.indexOfFirst { it.id == highlight.id }
        if (highlightPosition == -1) return
        seekToHighlight(highlightPosition)
    }

    /**
     * Republishes a diff for the highlight already flagged selected; if the cache matches it, the
     * diff has equal old and new indices.
     */
    fun seekToHighlight() {
        val highlightPosition = _highlights.value.indexOfFirst { it.isSelected }
        if (highlightPosition == -1) return
        seekToHighlight(highlightPosition)
    }

    /**
     * Same as the no-argument seekToHighlight, but for the handout flagged current.
     */
    fun seekToHandout() {
        val highlightPosition = _handouts.value.indexOfFirst { it.isCurrent }
        if (highlightPosition == -1) return
        seekToHandout(highlightPosition)
    }

    // 更新作业结果
    fun updateHomework(event: SectionExamResultEvent) {
        // Copies the latest homework with the exam results and isFinish set, which stops
        // checkProgressHomeworkPopup from firing again; if no homework exists, null is emitted.
        val finishHomeWork = _homework.replayCache.lastOrNull()?.copy(
            quesNum = event.totalQuesCount, isFinish = true, quesCorrectCnt = event.correctCnt
        )
        logD("0-0-0-0-0-0-0 updateHomework " + event)
        logD("0-0-0-0-0-0-0 refreshHomework： $finishHomeWork")
        logD("0-0-0-0-0-0-0 _homework.value： " + _homework.replayCache.lastOrNull())
        viewModelScope.launch {
            _homework.emit(finishHomeWork)
        }
    }

    // 高亮列表更新完成消费
    fun consumeHighlightDiff() {
        // Called by the UI after it applies a diff, so the pending change is not applied twice.
        _highlightDiff.value = null
    }

    // 讲义列表更新完成消费
    fun consumeHandoutDiff() {
        _handoutDiff.value = null
    }

    fun onChangeFontSize(handoutsFont: HandoutFontSize) {
        // Persisted first so the stored size and the published size agree.
        UserController.saveHandoutsFontSize(handoutsFont)
        _handoutsFontSize.value = handoutsFont
    }

    /**
     * Fires when duration - 10 < progress < duration. For example, with duration 300, progress 291
     * to 299 qualifies. The homework must be unfinished with quesHistoryId null or 0. It fires
     * once per section while inside the window; seeking out and back in fires it again.
     */
    private fun checkProgressHomeworkPopup(progress: Int, duration: Int) {
        val homeworkPopupSecond = 10
        val currentHomework = _homework.replayCache.lastOrNull()
        if (progress > duration - homeworkPopupSecond && // 当前播放的剩余时间小于10s
            progress < duration &&
            currentHomework != null && //当前章节有作业
            !currentHomework.isFinish && //当前章节作业未完成
            (currentHomework.quesHistoryId ?: 0) == 0 // 当前作业没有quesHistoryId
        ) {
            if (homeworkSectionId != null && homeworkSectionId == sectionId) {
                // 如果当前作业已经弹出过，就不再弹出
                return
            }
            sendRightSideContent(SideContentType.Homework)
            homeworkSectionId = sectionId
        } else {
            homeworkSectionId = null
        }
    }

    // 检查当前播放进度和下一个高亮进度
    private fun checkProgressHasHighlights(progress: Int) {
        // 高亮时间点数据
        val highlightList = _highlights.value
        // 高亮时间点数据为空
        if (highlightList.isEmpty()) return
        // 高亮时间点数据中的第一个
        val firstHighLight = highlightList.first()

        // 需要高亮时间点数据的index
        val targetIndex = if (progress < firstHighLight.startTimeNum) {
            // 需要重置上一个高亮状态
            val oldIndex = cacheHighlightRollIndex
            // Before the first highlight, any selection is cleared and a diff to -1 is published;
            // the bounds check protects against an index left over from a longer list.
            if (oldIndex != -1 && oldIndex < highlightList.size) {
                highlightList[cacheHighlightRollIndex].isSelected = false
                _highlightDiff.value = AdapterDataDiff(cacheHighlightRollIndex, -1, true)
                cacheHighlightRollIndex = -1
            }
            -1
        } else {
            var left = 0
            var right = highlightList.lastIndex
            var targetIndex = -1

            while (left <= right) {
                // ushr halves the sum as unsigned, so a large left + right cannot produce a
                // negative mid.
                val mid = (left + right) ushr 1
                val current = highlightList[mid]

                when {
                    progress >= current.startTimeNum -> {
                        if (mid == highlightList.lastIndex ||
                            progress < highlightList[mid + 1].startTimeNum
                        ) {
                            targetIndex = mid
                            break
                        }
                        left = mid + 1
                    }

                    else -> right = mid - 1
                }
            }
            targetIndex
        }
        // Returning when the target is unchanged keeps every progress tick from publishing a new
        // diff.
        if (targetIndex < 0 || targetIndex == cacheHighlightRollIndex) return
        // 高亮状态下切换
        if (cacheHighlightRollIndex >= 0 && cacheHighlightRollIndex < highlightList.size) {
            // 重置上一个高亮状态
            highlightList[cacheHighlightRollIndex].isSelected = false
        }

        // 高亮当前高亮状态
        highlightList[targetIndex].isSelected = true
        // The diff is built from the cached index before the cache is overwritten, so it carries
        // the previous position.
        _highlightDiff.value = AdapterDataDiff(cacheHighlightRollIndex, targetIndex, true)
        cacheHighlightRollIndex = targetIndex
    }

    // 检查当前播放进度和下一个讲义可跳转的时间点
    private fun checkProgressHasHandouts(progress: Int) {
        // 讲义时间点数据
        val handoutList = _handouts.value
        // 讲义时间点数据为空
        if (handoutList.isEmpty()) return
        // 讲义时间点数据中的第一个
        val firstHandout = handoutList.first()

        // 需要讲义时间点数据的index
        val targetIndex = if (progress < firstHandout.jumpTime) {
            // 需要重置上一个讲义状态
            val oldIndex = cacheHandoutRollIndex
            if (oldIndex != -1 && oldIndex < handoutList.size) {
                handoutList[cacheHandoutRollIndex].isCurrent = false
                _handoutDiff.value = AdapterDataDiff(cacheHandoutRollIndex, -1, true)
                cacheHandoutRollIndex = -1
            }
            -1
        } else {
            // 讲义对应的index
            var left = 0
            var right = handoutList.lastIndex
            var targetIndex = -1

            while (left <= right) {
                val mid = (left + right) ushr 1
                val current = handoutList[mid]

                when {
                    progress >= current.jumpTime -> {
                        if (mid == handoutList.lastIndex || progress < handoutList[mid + 1].jumpTime) {
                            targetIndex = mid
                            break
                        }
                        left = mid + 1
                    }

                    else -> right = mid - 1
                }
            }
            targetIndex
        }
        if (targetIndex < 0 || targetIndex == cacheHandoutRollIndex) return
        // 讲义状态下切换
        if (cacheHandoutRollIndex >= 0 && cacheHandoutRollIndex < handoutList.size) {
            // 重置上一个讲义状态
            handoutList[cacheHandoutRollIndex].isCurrent = false
        }

        // 高亮当前讲义状态
        handoutList[targetIndex].isCurrent = true
        _handoutDiff.value = AdapterDataDiff(cacheHandoutRollIndex, targetIndex, true)
        cacheHandoutRollIndex = targetIndex
    }

    /**
     * Arguments are whether a previous page exists, whether a next page exists, the 1-based page
     * number and the page count. With no valid current handout it reports page 0, with a next page
     * only if the list is non-empty. Index 2 of 5 gives (true, true, 3, 5).
     */
    fun handleHandoutPageIndex(progress: Int): HandoutPage {
        return if (cacheHandoutRollIndex == -1 ||
            cacheHandoutRollIndex >= handoutsList.size ||
            !handoutsList[cacheHandoutRollIndex].isCurrent
        ) {
            HandoutPage(false, handoutsList.isNotEmpty(), 0, handoutsList.size)
        } else {
            HandoutPage(
                cacheHandoutRollIndex - 1 >= 0,
                cacheHandoutRollIndex + 1 < handoutsList.size,
                cacheHandoutRollIndex + 1,
                handoutsList.size
            )
        }
    }

    /**
     * opt is an offset from the current handout. With the cache at -1 and opt 1, it jumps to index
     * 0. A valid target is also selected through seekToHandout and its jumpTime is returned;
     * otherwise it returns -1.
     */
    fun fetchJumpProgressByIndex(opt: Int): Int {
        val jumpIndex = cacheHandoutRollIndex + opt
        return if (handoutsList.isNotEmpty() && jumpIndex >= 0 && jumpIndex < handoutsList.size) {
            seekToHandout(jumpIndex)
            handoutsList[jumpIndex].jumpTime
        } else {
            -1
        }
    }

    /**
     * Single point through which every side panel change passes.
     */
    private fun sendRightSideContent(content: SideContentType) {
        _currentSideContent.value = content
    }

    companion object {
        private const val LAST_TIME_10_S = 10
    }


}
