/*
 * Shows a study plan's chapter and section index in a RecyclerView, driven by a presenter that the
 * injected factory builds with this fragment as its view. The presenter pushes data back through
 * the PlanChapterView callbacks such as provideChapter, refreshChapter, refreshDefPosition and
 * onIndexEmpty. Item clicks, resume and event-bus messages all go back to the presenter. Player
 * work is handed to the optional eventListener. Scrolling keeps chapterFloatView in step with the
 * first visible row, and the player-only methods act only when the presenter is a
 * PlanPlayerChapterPresenter.
 */
package com.elrelio.logic.module.study.ui

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisChapterAdapter
import com.elrelio.logic.module.course.new_course.contracts.BasisPlanChapterPresenter
import com.elrelio.logic.module.course.new_course.contracts.PlanChapterView
import com.elrelio.logic.module.course.new_course.contracts.PlanPlayerChapterPresenter
import com.elrelio.logic.module.course.ui.NoChangeLinearLayoutManager
import com.elrelio.logic.module.study.OnPlanPlayerEventListener
import com.elrelio.logic.module.study.adapter.PlanTaskIndexAdapter
import com.elrelio.logic.sys.LinearTopSmoothScroller
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.fragment_plan_task_index.*
import org.simple.eventbus.Subscriber

/**
 * providePresenter calls chapterPresenter(this), so the factory always receives this fragment as
 * the view. If eventListener is null, preparePlayer requests are dropped.
 */
class PlanChapterFragment(private val eventListener: OnPlanPlayerEventListener? = null,
                          private val chapterPresenter: (chapterView: PlanChapterView) -> BasisPlanChapterPresenter)
    : BaseMvpFragment<BasisPlanChapterPresenter>(), PlanChapterView {

    /**
     * The list's own manager: initView gives each new view of the fragment a new one (the pager
     * re-creates the view when the plan detail rebuilds its tabs).
     */
    private val layoutManager get() = recycler_view.layoutManager as NoChangeLinearLayoutManager

    /**
     * Shares the same layoutManager as recycler_view, so it scrolls the list that is on screen.
     */
    private lateinit var smoothScroller: LinearTopSmoothScroller

    private val taskAdapter: PlanTaskIndexAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlanTaskIndexAdapter().apply {
            // Clicks on chapter rows and section rows are forwarded to the presenter. They are
            // ignored while presenter is null.
            onChapterItemClick = object : BasisChapterAdapter.OnChapterItemClick() {
                override fun onIndexItemClick(position: Int, item: CourseIndex) {
                    presenter?.onIndexClick(item)
                }

                override fun onSectionItemClick(position: Int, item: Section) {
                    presenter?.onSectionClick(position, item)
                }
            }
        }
    }

    /**
     * Explicitly calls the default body from the PlanChapterView interface through
     * super<PlanChapterView>.
     */
    override fun needPausePlayer() {
        super<PlanChapterView>.needPausePlayer()
    }

    override fun initView() {
        recycler_view.layoutManager = NoChangeLinearLayoutManager(requireContext())
        smoothScroller = LinearTopSmoothScroller(requireContext(), layoutManager)
        recycler_view.adapter = taskAdapter
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step and passes the first visible adapter position, so the
                // floating chapter view always matches the top of the list.
                taskAdapter.updateChapterSuctionCapView(chapterFloatView, layoutManager.findFirstVisibleItemPosition())
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling comes to rest, any run of smoothScroller is stopped so it does
                // not go on after the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) smoothScroller.stopScroll()
            }
        })

        chapterFloatView.click {
            // chapterFloatView is hidden only when collapseSuctionCap reports true. Otherwise it
            // stays visible.
            if (taskAdapter.collapseSuctionCap()) {
                chapterFloatView.gone()
            }
        }
    }

    override fun loadData() {
        presenter?.fetchChapterDataSource()
    }

    override fun preparePlayer(section: Section) {
        eventListener?.preparePlayer(section)
    }

    override fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit) {
        buildTitleDialog(activity, R.string.ques_exam_goon_alert, R.string.ques_exam_goon, R.string.ques_exam_restart, {
            goOn()
        }, {
            delete()
        })?.show()
    }

    override fun providePresenter(): BasisPlanChapterPresenter {
        return chapterPresenter(this)
    }

    override fun onIndexEmpty() {
        iv_empty.visible()
        chapterFloatView.gone()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the section state every time the fragment comes back to the foreground.
        presenter?.checkSectionCompleteState()
    }

    @Subscriber
    fun eventBus(busEvent: BusEvent) {
        when (busEvent.eventId) {
            BusEvent.EVENT_DAILY_READING_COMPLETE -> {
                presenter?.apply {
                    // The flag is set before the fetch so that this fetch sees it.
                    isForceRefresh = true
                    fetchChapterDataSource()
                }
            }
            BusEvent.EVENT_COURSE_PRACTICE_COMPLETE, BusEvent.EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS -> {
                // The cast throws if obg is null or another type.
                presenter?.refreshSectionPracticeStatic(busEvent.obg as SectionExamResultEvent)
            }
        }
    }

    /**
     * Expands the chapter without animation and redraws that row. It then hands the adapter a
     * callback that syncs the floating view and the current chapter. For example, expandIndex 3
     * with scrollIndex 5 scrolls to row 5 with a 40dp offset, while 3 and 3 scrolls to row 3 with
     * no offset.
     */
    override fun refreshDefPosition(expandIndex: Int, scrollIndex: Int) {
        taskAdapter.apply {
            expand(expandIndex, false)
            notifyItemChanged(expandIndex)
            setSelectChapterIndex(lifecycleScope) {
                updateChapterSuctionCapView(chapterFloatView, scrollIndex)
                setCurrentChapterIndex(expandIndex)
            }
            scrollToPosition(scrollIndex, expandIndex != scrollIndex)
        }
    }

    override fun refreshChapter(index: Int) {
        // With -1, the adapter reloads the presenter's whole chapter list, and it stays unchanged
        // if that list is null. Any other index only rebinds every row, and the value itself is
        // not used.
        if (index == -1) {
            presenter?.getChapterList()?.apply {
                taskAdapter.setNewData(this)
            }
        } else {
            taskAdapter.apply {
                notifyDataSetChanged()
            }
        }
    }

    override fun provideChapter(courseIndexList: List<MultiItemEntity>) {
        // The empty image is hidden before the new data is shown, undoing onIndexEmpty.
        iv_empty.gone()
        taskAdapter.setNewData(courseIndexList)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_plan_task_index
    }

    override fun useEventBus(): Boolean {
        return true
    }

    private fun scrollToPosition(needScrollPosition: Int, needOffSet: Boolean = false) {
        // The scroll is posted to the view's queue so it runs after the work already queued,
        // rather than during the current call.
        recycler_view.post {
            layoutManager.scrollToPositionWithOffset(needScrollPosition, if (needOffSet) getDp(40)
            else 0)
        }
    }

    fun findNextSection(): Section? {
        return presenter?.findNextSection()
    }

    /**
     * Updates the section before switching. Nothing happens if the presenter is not a
     * PlanPlayerChapterPresenter.
     */
    fun switchSection(section: Section) {
        (presenter as? PlanPlayerChapterPresenter)?.apply {
            updateSection(section)
            switchSection()
        }
    }

    fun exitPlayer() {
        (presenter as? PlanPlayerChapterPresenter)?.exitPlayer()
    }

    fun refreshSectionToUI() {
        presenter?.refreshSectionToUI()
    }

    fun needScrollPlaySection() {
        presenter?.findLastPosition()
    }

    fun processNextSectionClick() {
        (presenter as? PlanPlayerChapterPresenter)?.processNextSectionClick()
    }
}
