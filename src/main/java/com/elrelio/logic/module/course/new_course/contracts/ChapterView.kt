/*
 * Lists the callbacks a chapter presenter makes on its screen: giving it the list, expanding and
 * scrolling, index popups and hints, player control, study completion, and the trial sections.
 * ChapterPurchasePresenter calls provideChapter and then refreshDefPosition once chapters load. It
 * calls trySeeCourse after its own trial request succeeds. Each call is a notification, and no
 * method returns a value to the presenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.PairAB
import com.elrelio.service_lib.api.bean.Section
import kotlin.ranges.IntRange

interface ChapterView : MVPView {

    /**
     * 课程列表
     */
    fun provideChapter(courseIndexList: List<MultiItemEntity>, hasStage: Boolean)

    /**
     * 课程章节列表 定位到的
     */
    fun refreshDefPosition(expandStageIndex: Int, expandChapterIndex: Int, scrollIndex: Int, hasStage: Boolean)

    /**
     * 重置数据
     */
    fun resetAllExpandStatus()

    /**
     * 刷新
     */
    fun refreshChapter(index: Int = -1)

    /**
     * 索引pop
     */
    fun showIndexPopup(data: List<PairAB<Boolean, IntRange>>)

    /**
     * 索引提示
     */
    fun showIndexView(show: Boolean, indexText: String = "")

    /**
     * 自动定位
     */
    fun scrollDefPosition(scrollIndex: Int, title: String)

    /**
     * 索引空回调
     */
    fun onIndexEmpty()

    /**
     * 小节不可播放
     */
    fun assignSectionNoCanPlay(section: Section)

    /**
     * 开始重新播放
     */
    fun playReplay(section: Section)

    /**
     * 播放前准备
     */
    fun preparePlayer(section: Section)

    /**
     * 播放结束
     */
    fun playFinished()

    /**
     * 课程学习完成回调
     */
    fun onStudyPlanCompleted(dxFinishResult: DxMissionFinishResult)

    /**
     * 播放其他界面需要停止
     */
    fun needPausePlayer()

    /**
     * 播放结束的练习回调
     */
    fun onPlayEndPracticeCover(canPlay: Boolean, curSection: Section, nextSection: Section?)

    /**
     * 试卷记录dialog回调
     */
    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)

    /**
     * 播放结束的练习与笔记回调
     */
    fun onPlayEndPracticeAndNoteCover(
        canPlay: Boolean,
        curSection: Section,
        nextVideo: Section?,
        nextNote: NotePlayInfo
    )

    /**
     * Receives the trial sections returned by the presenter's trySeeCourse request.
     */
    fun trySeeCourse(section: List<Section>)
}
