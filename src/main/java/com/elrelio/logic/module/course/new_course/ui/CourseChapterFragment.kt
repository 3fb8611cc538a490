/*
 * Shows a course's chapter and section index in one RecyclerView, in one of three modes chosen by
 * the "from_page" argument: purchase (course not bought), directory, or player. providePresenter
 * picks the presenter and the matching adapter together, and the presenter later hands back the
 * adapter to attach in initView. Presenter results arrive through the ChapterView callbacks, which
 * run small action objects against the current adapter or forward player events to eventListener.
 * The host drives playback through the public play and section methods, which reach the presenter
 * only when it is a ChapterPlayerPresenter. List scroll state goes back to the host through
 * eventListener, and delayed runnables on the list are removed in onDestroyView.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.getLocalOnScreen
import com.elneren.common.ext.getScreenHeightPixels
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoursePackageTrySeeAdapter
import com.elrelio.logic.module.course.new_course.OnChapterLayoutChangeListener
import com.elrelio.logic.module.course.new_course.OnChapterPlayerEventListener
import com.elrelio.logic.module.course.new_course.PurchaseInfoProvider
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseChapterPlayerAdapter
import com.elrelio.logic.module.course.new_course.adapter.CourseNoBuyChapterAdapter
import com.elrelio.logic.module.course.new_course.contracts.BasisChapterPresenter
import com.elrelio.logic.module.course.new_course.contracts.ChapterPlayerPresenter
import com.elrelio.logic.module.course.new_course.contracts.ChapterPresenter
import com.elrelio.logic.module.course.new_course.contracts.ChapterPurchasePresenter
import com.elrelio.logic.module.course.new_course.contracts.ChapterView
import com.elrelio.logic.module.course.ui.NoChangeLinearLayoutManager
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.utils.RecyclerViewScrollListener
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.widget.StickyLinearLayout
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.PairAB
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.elrelio.service_lib.api.bean.TrySeeVideoInfo
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer

/**
 * Implements ChapterView so the presenter can push index data, scroll targets and player events
 * back into this fragment.
 */
class CourseChapterFragment : BaseMvpFragment<BasisChapterPresenter>(), ChapterView {

    companion object {

        /**
         * 目录
         */
        const val COURSE_CHAPTER_DIRECTORY_PAGE = 1

        /**
         * 课程播放
         */
        const val COURSE_CHAPTER_PLAYER_PAGE = 2

        /**
         * 课程购买
         */
        const val COURSE_CHAPTER_PURCHASE_PAGE = 0

        /**
         * Packs the arguments read later by providePresenter, loadData, isDirectoryPage and
         * isPlayerPage. No "sectionId" key is written here, so providePresenter falls back to an
         * empty string unless that key is added to the arguments some other way.
         */
        @JvmStatic
        fun newInstance(
            courseId: String,
            courseFromPage: Int,
            taskdId: Int = 0,
            isAIClass: Boolean = false
        ): CourseChapterFragment {
            val fragment = CourseChapterFragment()
            val bundle = Bundle().apply {
                putString("course_id", courseId)
                putInt("from_page", courseFromPage)
                putInt("taskdId", taskdId)
                putBoolean("isAIClass", isAIClass)
            }
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * The adapter for the current mode, set only in providePresenter; until then it is null and
     * getCurAdapter skips every action.
     */
    private var cAdapter: BasisCourseIndexAdapter? = null
    /**
     * Receives player and list-scroll events; every call is null-safe, so without a listener those
     * events are dropped.
     */
    var eventListener: OnChapterPlayerEventListener? = null
    var purchaseInfoProvider: PurchaseInfoProvider? = null

    /**
     * Each call builds a new lambda that looks up the list only when invoked, so it needs a live
     * view at that moment (requireView throws otherwise). A positive scrollBy(0, 100) moves the
     * content 100 px toward the end of the list.
     */
    private fun onScrollUpOffset(): () -> Unit {
        return { requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.scrollBy(0, 100) }
    }

    /**
     * Lazy with no synchronisation, so it must be touched only on the main thread; the same holds
     * for the other lazy adapters.
     */
    private val noBuyChapterAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseNoBuyChapterAdapter().apply {
            onChapterItemClick = NoBuyChapterAdapterClickListener(this, this@CourseChapterFragment)
            onAdapterUpOffset = onScrollUpOffset()
        }
    }

    /**
     * Directory-mode adapter; its item clicks go to ChapterAdapterClickListener, which gets both the
     * adapter and this fragment.
     */
    private val chapterAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseChapterAdapter().apply {
            onChapterItemClick = ChapterAdapterClickListener(this, this@CourseChapterFragment)
            onAdapterUpOffset = onScrollUpOffset()
        }
    }

    /**
     * Player-mode adapter, wired the same way through ChapterPlayerAdapterClickListener.
     */
    private val chapterPlayerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseChapterPlayerAdapter().apply {
            onChapterItemClick = ChapterPlayerAdapterClickListener(this, this@CourseChapterFragment)
            onAdapterUpOffset = onScrollUpOffset()
        }
    }

    /**
     * The list's own layout manager, read by scrollToPosition and the fold check in
     * computeNeedFoldHeadRunnable: initView gives each new view of the fragment a new one (the
     * sales page re-creates the view after a login).
     */
    private val lm get() = requireView().findViewById<RecyclerView>(R.id.rv_chapter).layoutManager as NoChangeLinearLayoutManager

    /**
     * Picks the presenter and sets cAdapter in the same step, so the two always match the mode. A
     * missing "from_page" counts as purchase mode.
     */
    override fun providePresenter(): BasisChapterPresenter {
        val courseId = arguments?.getString("course_id") ?: ""
        val sectionId = arguments?.getString("sectionId") ?: ""
        // Any value other than 0 or 1 takes the player branch; for example both 2 and 5 create a
        // ChapterPlayerPresenter.
        when (arguments?.getInt("from_page") ?: COURSE_CHAPTER_PURCHASE_PAGE) {
            COURSE_CHAPTER_PURCHASE_PAGE -> {
                cAdapter = noBuyChapterAdapter
                return ChapterPurchasePresenter(courseId, this)
            }

            COURSE_CHAPTER_DIRECTORY_PAGE -> {
                cAdapter = chapterAdapter
                return ChapterPresenter(courseId, this).also {
                    it.isForceRefresh = true
                }
            }

            else -> {
                cAdapter = chapterPlayerAdapter
                return ChapterPlayerPresenter(courseId, this).also {
                    it.assignSectionId = sectionId
                }
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_chapter
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Passing all three adapters to setupAdapter creates all three lazy instances here. The
     * presenter calls back with the one to use, and that adapter gets the empty view and is set on
     * the list.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.layoutManager = NoChangeLinearLayoutManager(requireContext())
        presenter?.setupAdapter(noBuyChapterAdapter, chapterAdapter, chapterPlayerAdapter) {
            it.setEmptyView(
                R.layout.layout_course_index_empty,
                requireView().findViewById(R.id.rv_chapter)
            )
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.adapter = it
        }
        requireView().findViewById<StickyLinearLayout>(R.id.rl_chapter_num)?.click {
            presenter?.processIndexLocation()
        }

        // In directory mode the list has no top padding.
        if (isDirectoryPage()) {
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)
                ?.setPaddingTop(0.dp)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_chapter)
            ?.addOnScrollListener(object : RecyclerViewScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView also calls onScrolled with zero deltas after a layout changes the
                // visible range, so dy == 0 here means a relayout, not a user drag.
                if (dy == 0) {
                    // Extent equal to range means all content fits on screen, so nothing can
                    // scroll and the host is told it may scroll down.
                    val isToEnd =
                        recyclerView.computeVerticalScrollExtent() == recyclerView.computeVerticalScrollRange()
                    if (isToEnd) {
                        eventListener?.onSectionListScroll(true, false)
                    }
                    if (!isToEnd) eventListener?.onSectionListScroll(!isVisibleLastItem, false)
                }
            }

            // Returns early when everything fits. Otherwise the first value sent is true only when
            // the list has become idle. isBottom is worked out only for a LinearLayoutManager; for
            // example, with 20 items and last visible position 19 it becomes true.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val isToEnd =
                    recyclerView.computeVerticalScrollExtent() == recyclerView.computeVerticalScrollRange()
                if (isToEnd) return

                var isBottom = false
                val canScartDown = when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            isBottom =
                                layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
                        }
                        true
                    }

                    else -> false
                }
                eventListener?.onSectionListScroll(canScartDown, isBottom)
            }
        })
    }

    /**
     * 已购，未购
     */
    override fun loadData() {
        // Only an AI class with a positive task id takes the single AI fetch; isAIClass true with
        // taskdId 0 takes the normal path.
        val taskdId = arguments?.getInt("taskdId") ?: 0
        val isAIClass = arguments?.getBoolean("isAIClass") ?: false
        if (isAIClass && taskdId > 0) {
            presenter?.fromAIClassFetchChapterDataSource(taskdId)
        } else {
            presenter?.fetchChapterDataSource()
            // The try-see request runs only in purchase mode and the daily mission lookup only in
            // player mode, because get returns null for the other presenter types.
            get<ChapterPurchasePresenter>()?.trySeeCourse()
            if (taskdId > 0) {
                get<ChapterPlayerPresenter>()?.fetchCourseMissionDailySection(taskdId)
            }
        }
    }

    /// 试看课程
    override fun trySeeCourse(section: List<Section>) {
        // The header is built only when the provider reports the course as not bought. If
        // purchaseInfoProvider is null, null == false is false and nothing is added.
        if (section.isEmpty()) return
        if (purchaseInfoProvider?.isBuy() == false) {
            val root = View.inflate(context, R.layout.view_course_try_see, null)
            root.findViewById<LinearLayout>(R.id.ll_root).background = ShapeBuilder().apply {
                corner(10f)
                gradient(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    "#E2EBFF",
                    "#FFFFFF",
                )
            }.build()
            // The title shows how many try-see sections there are, through a format string that
            // takes section.size.
            root.findViewById<TextView>(R.id.title_try_listen_course).text =
                String.format(getString(R.string.download_course_video_count_temp1), section.size)

            root.findViewById<RecyclerView>(R.id.rv_try_listen_course).adapter =
                CoursePackageTrySeeAdapter(section).also {
                    it.setOnItemClickListener { _, _, position ->
                        val item = it.getItem(position) ?: return@setOnItemClickListener
                        // Missing video data becomes an empty file id or a zero length, so the
                        // try-see player always gets non-null fields.
                        val trySeeVideoInfo = TrySeeVideoInfo(
                            videoTitle = item.title,
                            token = UserController.loadUserProfile().token,
                            sectionId = item.id.toString(),
                            fileId = item.videoInfo?.fileId ?: "",
                            playablePercent = item.percent,
                            playableTimeLong = item.videoInfo?.timeLong ?: 0,
                            subFileId = item.headVideoInfo?.fileId ?: "",
                            srtUrl = item.liveMsgFile ?: ""
                        )
                        goActivity(
                            CourseTrySeePlayerActivity::class.java, arrayOf("playTrySeeInfo" to trySeeVideoInfo,
                            "course_id" to item.courseId,
                            "course_name" to item.courseTitle
                        ))
                        MBA_Course.reportWatchCourseIntro(item)
                    }
                }
            // The header goes onto noBuyChapterAdapter whatever the current mode. Adding it inside
            // also runs before smoothScrollToPosition(0), so the new header at the top comes into
            // view.
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)
                .also { noBuyChapterAdapter.addHeaderView(root); }
                ?.smoothScrollToPosition(0)
        }
    }

    /**
     * Removes the view first, so calling this again with the same view keeps one header instead of
     * adding it twice.
     */
    fun addHeaderView(view: View) {
        chapterAdapter.removeHeaderView(view)
        chapterAdapter.addHeaderView(view)
    }

    override fun onIndexEmpty() {

    }

    /**
     * On the player page the host clears its player actions first. goOn and delete are passed
     * straight to the dialog builder, and a null dialog (no activity) means nothing is shown.
     */
    override fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit) {
        if (isPlayerPage()) eventListener?.onPlayerClearAction()
        val dialog = activity.buildTitleDialog(
            R.string.ques_exam_goon_alert,
            R.string.ques_exam_goon,
            R.string.ques_exam_restart,
            goOn,
            delete
        )
        dialog?.show()
    }

    override fun onStudyPlanCompleted(dxFinishResult: DxMissionFinishResult) {
        eventListener?.onStudyPlanCompleted(dxFinishResult)
    }

    /**
     * Hands the index list to the current adapter through ProvideChapterAction; nothing happens
     * while cAdapter is null.
     */
    override fun provideChapter(courseIndexList: List<MultiItemEntity>, hasStage: Boolean) {
        getCurAdapter { ProvideChapterAction(hasStage, courseIndexList).invoke(it) }
    }

    /**
     * Built on first use for each view and then reused; every showIndexPopup call binds fresh data to it.
     */
    private var indexPopup: PopupLayer? = null

    /**
     * Only show == true changes the view: it shows the sticky chapter bar and sets its text. false
     * leaves the bar as it is.
     */
    override fun showIndexView(show: Boolean, indexText: String) {
        if (show) {
            if (isDirectoryPage()) {
                requireView().findViewById<RelativeLayout>(R.id.rl_content_chapter)
                    ?.setPaddingTop(0)
            }
            requireView().findViewById<StickyLinearLayout>(R.id.rl_chapter_num).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_chapter_num).text = indexText
        }
    }

    /**
     * The popup is anchored to the sticky chapter bar, aligned to its parent's left, dims the
     * background to 0.5 and closes on an outside touch, the back key or a swipe. Its visibility
     * listener flips the arrow icon.
     */
    override fun showIndexPopup(data: List<PairAB<Boolean, IntRange>>) {
        if (indexPopup == null) {
            indexPopup =
                AnyLayer.popup(requireView().findViewById<StickyLinearLayout>(R.id.rl_chapter_num)).also {
                    it.horizontal(PopupLayer.Align.Horizontal.ALIGN_PARENT_LEFT)
                        .contentView(R.layout.dialog_course_index_choose)
                        .backgroundDimAmount(0.5f)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .swipeDismiss(2)
                        .contentAnimator(TopAnimatorCreator())
                        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                            override fun onShow(layer: Layer) {
                                switchIvIndexCountState(true)
                            }

                            override fun onDismiss(layer: Layer) {
                                switchIvIndexCountState(false)
                            }
                        })
                }
        }

        // Every show rebuilds a three-column grid with a new CourseChapterIndexAdapter over data, so the
        // popup always reflects the latest ranges.
        indexPopup?.bindData { layer ->
            val rv = layer.requireView<RecyclerView>(R.id.dialog_course_index_choose_rv)
            rv.layoutManager = GridLayoutManager(rv.context, 3)
            rv.adapter = CourseChapterIndexAdapter(data, layer, this)
        }?.show()
    }

    /**
     * The arrow sits at 0 degrees while the popup is open and at 180 degrees when it is closed.
     */
    private fun switchIvIndexCountState(show: Boolean) {
        requireView().findViewById<ImageView>(R.id.iv_chapter_num)?.rotation =
            if (show) 0f else 180f
    }

    /**
     * 定位到第几章内容下某一小节
     */
    override fun refreshDefPosition(
        expandStageIndex: Int,
        expandChapterIndex: Int,
        scrollIndex: Int,
        hasStage: Boolean
    ) {
        logD("refreshDefPosition: $expandStageIndex $expandChapterIndex $scrollIndex $hasStage ")
        // runCatching covers only exceptions thrown while the action runs synchronously; those are
        // logged with all four arguments instead of crashing. Work the action posts for later is
        // not covered.
        runCatching {
            getCurAdapter {
                ExpandDefPositionAction(
                    hasStage,
                    scrollIndex,
                    this,
                    expandStageIndex,
                    expandChapterIndex
                ).invoke(it)
            }
        }.onFailure {
            printErrorLog("chapterFragment: refreshDefPosition($expandStageIndex,$expandChapterIndex,$scrollIndex,$hasStage) ${it.message}")
        }
    }

    fun finishDatum(sectionId: Int) {
        presenter?.finishDatum(sectionId)
    }

    /**
     * Hold the most recently created runnables so onDestroyView can remove them from the list's
     * message queue.
     */
    private var delayedTask200: Runnable? = null
    private var delayedTask500: Runnable? = null

    /**
     * Builds the runnable and records it in delayedTask200 but does not schedule it. When it runs
     * in directory mode, the app bar shrinks if the target row's screen y is greater than the
     * screen height, or if the index is at or past the last fully visible position. Example:
     * screen height 2000 and row y 2100 shrinks it, and so does index 15 with last fully visible
     * 12. A row without a view holder counts as y = 0. It does nothing once the view is gone (the
     * user left the page within the 200 ms).
     */
    internal fun computeNeedFoldHeadRunnable(
        tmpScrollIndex: Int,
    ): Runnable {
        return Runnable {
            view?.findViewById<RecyclerView>(R.id.rv_chapter)?.let {
                if (isDirectoryPage()) {
                    val isOutOfScope =
                        it.findViewHolderForLayoutPosition(tmpScrollIndex)?.itemView?.getLocalOnScreen()
                            ?.get(1) ?: 0 > requireContext()
                            .getScreenHeightPixels() ||
                                tmpScrollIndex >= lm.findLastCompletelyVisibleItemPosition()
                    if (isOutOfScope) layoutChangeListener?.onAppBarShrink()
                }
            }
        }.apply { delayedTask200 = this }
    }

    var layoutChangeListener: OnChapterLayoutChangeListener? = null

    /**
     * Delegates to ScrollDefPositionAction with this fragment, so the action can use the
     * fragment's scroll helpers.
     */
    override fun scrollDefPosition(scrollIndex: Int, str: String) {
        getCurAdapter { ScrollDefPositionAction(scrollIndex, this).invoke(it) }
    }

    /**
     * 单节刷新
     */
    override fun refreshChapter(index: Int) {
        getCurAdapter { RefreshChapterAction(index).invoke(it) }
    }

    /**
     * Runs [exec] through a post on the chapter list.
     */
    internal fun recyclerViewPost(exec: () -> Unit) {
        // requireView throws if this is called after the view is destroyed. The posted block runs
        // on the main thread after work already queued on the list.
        requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.post { exec() }
    }

    /**
     * @param scrollIndex 滚动的目标index
     * @param needOffSet 是否需要预留offset
     */
    internal fun scrollToPosition(
        scrollIndex: Int,
        needOffSet: Boolean = false
    ) = recyclerViewPost {
        // With needOffSet the target row sits 40 dp below the top edge; otherwise it is aligned to
        // the top.
        lm.scrollToPositionWithOffset(scrollIndex, if (needOffSet) 40.dp else 0)
    }

    override fun resetAllExpandStatus() {
        getCurAdapter { ResetAllExpandStatusAction.invoke(it) }
    }

    /**
     * Collapses first and then posts the scroll, so the scroll uses positions from after the
     * collapse.
     */
    internal fun scrollToPosCollapsed(pos: Int) {
        getCurAdapter {
            CollapseAfterExpandAction(pos).invoke(it)
        }
        scrollToPosition(pos)
    }

    /**
     * The host prepares the player before the presenter looks up the next section that can be
     * studied after this one.
     */
    override fun preparePlayer(section: Section) {
        eventListener?.preparePlayer(section)
        presenter?.findNextStudyEnable(section.id)
    }

    fun playBegin() {
    }

    /**
     * This and the other playback methods below reach the presenter only in player mode; in other
     * modes get returns null and the call does nothing.
     */
    fun playPause() {
        get<ChapterPlayerPresenter>()?.refreshSectionToUI()
    }

    fun playEnd() {
        get<ChapterPlayerPresenter>()?.onSectionPlayEnd()
    }

    fun playEndFromNote(notePlayInfo: NotePlayInfo) {
        get<ChapterPlayerPresenter>()?.onSectionPlayEndFromNote(notePlayInfo)
    }

    /**
     * 通过整型更新视频播放完成进度
     * @param progress 当前进度
     */
    fun playProgress(progress: Int) {
        get<ChapterPlayerPresenter>()?.updatePercentRecord(progress)
    }

    /**
     * Float overload of the progress update, passed to the presenter's matching overload.
     */
    fun playProgress(percent: Float) {
        get<ChapterPlayerPresenter>()?.updatePercentRecord(percent)
    }

    /**
     * updateSection must run before switchSection so that the switch uses the new section.
     */
    fun switchSection(section: Section) {
        get<ChapterPlayerPresenter>()?.apply {
            updateSection(section)
            switchSection()
        }
    }

    fun processNoteSectionClick(noteSection: NotePlayInfo) {
        get<ChapterPlayerPresenter>()?.processNoteSectionClick(noteSection)
    }

    fun refreshRecordAfterCheckFinish() {
        get<ChapterPlayerPresenter>()?.updateRecordAfterCheckFinish()
    }

    /**
     * ChapterPresenter gets true only when no CoursePlayerActivity instance is found.
     */
    fun refreshSectionPracticeStatic(section: SectionExamResultEvent) {
        when (presenter) {
            is ChapterPlayerPresenter ->
                get<ChapterPlayerPresenter>()?.updateSectionPracticeStatic(section, false)

            is ChapterPresenter ->
                get<ChapterPresenter>()?.updateSectionPracticeStatic(
                    section,
                    ActivityUtils.findActivity(
                        CoursePlayerActivity::class.java
                    ) == null
                )
        }
    }

    fun onPlayerNextClick() {
        get<ChapterPlayerPresenter>()?.processNextSectionClick()
    }

    fun exitPlayer() {
        get<ChapterPlayerPresenter>()?.exitPlayer()
    }

    /**
     * Can restore expanded groups through two adapter actions. In every case it then posts the
     * scroll to the playing section, so the scroll runs after any relayout the restore caused.
     */
    fun playerBackspaceRefreshChapterUI(needRecoverExpanded: Boolean = true) {
        if (needRecoverExpanded) {
            get<ChapterPresenter>()?.recoverExpandedStatus(
                { action -> getCurAdapter { ExpandChapterAction(action).invoke(it) } },
                { action -> getCurAdapter { CollapseChapterAction(action).invoke(it) } }
            )
        }
        recyclerViewPost { needScrollPlaySection() }
    }

    fun processSectionChildClick(section: SectionHomeWork) {
        get<ChapterPlayerPresenter>()?.processSectionChildClick(section)
    }

    override fun playReplay(section: Section) {
        eventListener?.playReplay(section)

    }

    override fun assignSectionNoCanPlay(section: Section) {
        eventListener?.assignSectionNoCanPlay(section)
    }

    override fun playFinished() {
        eventListener?.playFinished()
    }

    override fun onPlayEndPracticeCover(canPlay: Boolean, curSection: Section, nextSection: Section?) {
        eventListener?.onPlayEndPracticeCover(canPlay, curSection, nextSection)
    }

    override fun onPlayEndPracticeAndNoteCover(
        canPlay: Boolean,
        curSection: Section,
        nextVideo: Section?,
        nextNote: NotePlayInfo
    ) {
        eventListener?.onPlayEndPracticeAndNoteCover(canPlay, curSection, nextVideo, nextNote)
    }

    /**
     * Rechecks section completion every time the fragment resumes, for example after returning
     * from the player or an exam.
     */
    override fun onResume() {
        super.onResume()
        presenter?.checkSectionCompleteState()
    }

    override fun needPausePlayer() {
        eventListener?.processPlayerPause()
    }

    /**
     * On a return to portrait, waits 500 ms before scrolling to the playing section so the list
     * can finish its new layout. The runnable is kept for cancellation in onDestroyView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.isPortrait) {
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.postDelayed(
                (Runnable { needScrollPlaySection() }).apply {
                    delayedTask500 = this
                },
                500
            )
        }
    }

    /**
     * 定位播放中小节 -> 滚动列表定位
     */
    private fun needScrollPlaySection() {
        presenter?.onResumeChapterExpandAndScroll()
    }

    /**
     * True when the list cannot scroll further down; false when the list view is not found.
     */
    fun isScrollBottom(): Boolean {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_chapter)
        return recyclerView?.let {
            !it.canScrollVertically(1)
        } ?: false
    }

    /**
     * Pending runnables are removed before super.onDestroyView, while requireView still returns
     * the view.
     */
    override fun onDestroyView() {
        delayedTask200?.let {
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.removeCallbacks(it)
            delayedTask200 = null
        }
        delayedTask500?.let {
            requireView().findViewById<RecyclerView>(R.id.rv_chapter)?.removeCallbacks(it)
            delayedTask500 = null
        }
        indexPopup = null
        super.onDestroyView()
    }

    /**
     * Unlike providePresenter, missing arguments give false here instead of counting as purchase
     * mode.
     */
    private fun isDirectoryPage(): Boolean {
        return arguments?.getInt("from_page") == COURSE_CHAPTER_DIRECTORY_PAGE
    }

    private fun isPlayerPage(): Boolean {
        return arguments?.getInt("from_page") == COURSE_CHAPTER_PLAYER_PAGE
    }

    /**
     * Runs exec only when an adapter has been chosen.
     */
    private fun getCurAdapter(exec: (BasisCourseIndexAdapter) -> Unit) {
        cAdapter?.let(exec)
    }

    /**
     * A safe cast to the wanted presenter type, giving null on a mismatch; this is how
     * mode-specific calls become no-ops in other modes.
     */
    private inline fun <reified T : BasisChapterPresenter> get(): T? {
        return presenter as? T
    }

}
