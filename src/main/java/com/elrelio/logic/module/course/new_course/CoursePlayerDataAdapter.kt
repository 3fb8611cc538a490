/*
 * Adapts the course player's view model and presenter to the answers that DefaultDynamicState asks
 * for. At creation it starts three collectors in the presenter's scope that keep the latest
 * handouts, highlights and homework, so those getters return what was last emitted, or the empty
 * or null starting value until then. Most other answers come from the presenter's current section
 * or course and fall back to false, 0 or an empty string when that is null. Note markers for the
 * progress bar are sorted, thinned and turned from percentages into positions.
 */
package com.elrelio.logic.module.course.new_course

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isTrue
import com.elrelio.common.ui.seekbar.Point
import com.elrelio.logic.module.course.new_course.contracts.CoursePlayerPresenter
import com.elrelio.logic.module.player.dialog.PlayerDialog
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.elrelio.service_lib.api.bean.SectionNote
import kotlinx.coroutines.launch

class CoursePlayerDataAdapter(
    private val viewModel: CoursePlayerViewModel,
    private val presenter: CoursePlayerPresenter
) : DefaultDynamicState() {

    /**
     * Each of these is written only by its collector in init, and read by the matching getter.
     */
    private var homeworkCache: SectionHomeWork? = null
    private var handoutsCache: List<HandoutsModel> = arrayListOf()
    private var highlightsCache: List<SectionHighlight> = arrayListOf()

    init {
        presenter.launch {
            viewModel.handouts.collect {
                handoutsCache = it
            }
        }
        presenter.launch { viewModel.highlights.collect { highlightsCache = it } }
        presenter.launch { viewModel.homework.collect { homeworkCache = it } }
    }

    override fun isAuthorityOperate(): Boolean = true

    override fun hasInteraction(): Boolean = presenter.course()?.hasInteract() ?: false

    override fun highlights(): MutableList<SectionHighlight> = highlightsCache.toMutableList()

    override fun homework(): SectionHomeWork? = homeworkCache

    override fun fetchJumpProgressByIndex(opt: Int): Int {
        return viewModel.fetchJumpProgressByIndex(opt)
    }

    override fun handouts(): MutableList<HandoutsModel> = handoutsCache.toMutableList()

    override fun hasHandouts(): Boolean = (presenter.playSection?.handoutsCnt ?: 0) > 0

    override fun hasHighlights(): Boolean = presenter.playSection?.outlookFlag ?: false

    override fun isFreeCourse(): Boolean = viewModel.courseDetail?.isFree ?: false

    override fun hasNextControl(): Boolean = !presenter.isLastSection()

    override fun selectionList(): Pair<Int, List<MultiItemEntity>> {
        // The chapter list is the same in both cases; only the leading stage type (course has
        // stages) or chapter type tells the caller which layout it is.
        return if (presenter.hasStage()) PlayerDialog.SELECTION_COURSE_STAGE to presenter.fetchChapterList() else PlayerDialog.SELECTION_COURSE_CHAPTER to presenter.fetchChapterList()
    }

    override fun showAddPlanDrawableId(): Int? {
        return presenter.checkShouldShowCoursePlan()
    }

    override fun supportedFHD(): Boolean = presenter.hdPermitted()

    override fun handleHandoutPageIndex(progress: Int): HandoutPage {
        return viewModel.handleHandoutPageIndex(progress)
    }

    override fun playBitrate(): Int = UserController.playerSharpness(presenter.hdPermitted())

    override fun enableShare(): Boolean {
        return presenter.course()?.canShare().isTrue()
    }

    override fun subtitleColor(): String {
        return presenter.playSection?.subtitleColor ?: ""
    }

    override fun loadProgressNotePoint(): List<Point>? {
        // With no note data for the section, the parent's default point list is returned.
        val resp = presenter.sectionNote ?: return super.loadProgressNotePoint()
        val points = mutableListOf<Point>()
        // Descending order makes each earlier entry's percent at least as large as the next, so
        // the gaps measured in filterNoteList are never negative.
        val adjustNotes = resp.noteList.sortedByDescending { it.playPercent }.toMutableList()
        filterNoteList(adjustNotes)
        for (note in adjustNotes) {
            // playPercent is in hundredths of a percent of the section length
            points.add(Point((note.playPercent.toFloat() / 10000 * resp.timeLong).toInt(), note))
        }
        return points
    }

    // Drops notes lying too close to their neighbour in the sorted list
    private fun filterNoteList(noteList: MutableList<SectionNote>) {
        // Walking from the end, the higher-percent note of a pair under 300 apart (3%) is removed
        // and the lower one moves down to be compared again. So [1000, 800, 600] becomes [1000,
        // 600].
        for (i in noteList.size - 1 downTo 0) {
            val cur = noteList[i]
            if (i > 0) {
                val pre = noteList[i - 1]
                if ((pre.playPercent - cur.playPercent) < 300) {
                    noteList.removeAt(i - 1)
                }
            }
        }
    }

    override fun downloadState(): Int {
        return presenter.playSection?.downloadState ?: 0
    }

}
