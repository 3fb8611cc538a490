/*
 * Runs the course video screen: a collapsible player sits above a tab pager of chapter, highlight,
 * handout, note and interaction pages, with dialogs for study plans, course material, notes,
 * ratings and sharing. The presenter parses the launch intent, loads course details and decides
 * what to play, then calls back through CoursePlayerView to feed the player and the pages.
 * PlayerHolderV2 and the shared CoursePlayerViewModel carry player state and side-panel requests,
 * and chapter-list clicks arrive through OnChapterPlayerEventListener. Player dragging is locked
 * while an overlay is up or the screen is landscape, and is unlocked only in portrait when
 * playback is idle.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isPortrait
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.PlusTryDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.course.new_course.OnChapterPlayerEventListener
import com.elrelio.logic.module.course.new_course.PlayerHolderV2
import com.elrelio.logic.module.course.new_course.SideContentType
import com.elrelio.logic.module.course.new_course.contracts.CoursePlayerPresenter
import com.elrelio.logic.module.course.new_course.contracts.CoursePlayerView
import com.elrelio.logic.module.course.ui.CourseInteractFragment
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.course.ui.NotePopupWrapper
import com.elrelio.logic.module.player.controller.RightSideController
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_NORMAL
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.logic.module.player.utils.getCoursePlayerSize
import com.elrelio.logic.module.study.dialog.CoursePlanDialog
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.NoteTagDialog
import com.elrelio.logic.sys.dialog.SectionRatingDialog
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.widget.ShareComponent
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_course_player.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.LazyThreadSafetyMode.NONE

@ViewSourceAnnotation(name = "新课程播放")
class CoursePlayerActivity : BaseMvpActivity<CoursePlayerPresenter>(), CoursePlayerView,
    OnChapterPlayerEventListener, OnAfterClassCallback {

    /**
     * Assigned inside providePresenter, so initView and loadData can read it; touching it before
     * the presenter is built throws.
     */
    private lateinit var viewModel: CoursePlayerViewModel

    /**
     * Created next to viewModel in providePresenter and null until then, which is why every use
     * goes through ?.
     */
    var playerHolderV2: PlayerHolderV2? = null

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    /**
     * The running activity is reused for a new launch, so the new intent is parsed before playback
     * restarts, because playVideoByNewParam reads those freshly parsed values. A null intent
     * changes nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            presenter?.parseParam(it)
            presenter?.playVideoByNewParam()
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_course_player
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Inside apply, this is the new presenter, so the holder receives the activity, the presenter
     * and the view model.
     */
    override fun providePresenter(): CoursePlayerPresenter {
        return CoursePlayerPresenter(this@CoursePlayerActivity).apply {
            // Scoped to this activity, so the same instance survives configuration changes.
            viewModel = ViewModelProvider(this@CoursePlayerActivity).get(CoursePlayerViewModel::class.java)
            playerHolderV2 = PlayerHolderV2(this@CoursePlayerActivity, this, viewModel)
        }
    }

    override fun initView() {
        // Entry from a note forces portrait and the normal screen model before the player is
        // attached.
        if (presenter?.isFromNote() == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            course_player.setScreenModel(SCREEN_MODEL_NORMAL)
        }
        playerHolderV2?.attachPlayer(course_player)

        // No reference to the controller is kept here.
        RightSideController(PlayerBuilder(course_player), supportFragmentManager, this, viewModel, this)

        StatusBarCompat.setIconLight(this)

        iv_pause_back.click {
            onBackPressed()
        }
        // While audio playback runs, the button resumes audio; otherwise it resumes the video.
        tv_play_now.click {
            if (AudioPlayback.isRunning) {
                playerHolderV2?.toggleAudio(true)
            } else {
                playerHolderV2?.resume()
            }
        }
        iv_pause_more.click {
            playerTitleBarMorePopup.show()
        }
        // The screen starts with the player expanded and pinned.
        forbidPlayerDrag()
    }

    override fun loadData() {
        presenter?.fetchCourseDetails(getCourseId())
        // Collection is suspended while the activity is below STARTED, so dialogs are only opened
        // on a visible screen.
        lifecycleScope.launchWhenStarted {
            viewModel.currentSideContent.collect(SideContentCollector(this@CoursePlayerActivity))
        }
    }

    /**
     * Landscape hides the status-bar spacer and pins the player. Portrait shows the spacer and
     * unpins the player only if it is idle. The note popup, anchored to the player, is closed on
     * every rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.isLandscape()) {
            forbidPlayerDrag()
            status_bar_view.gone()
        } else {
            resetPlayerDrag()
            status_bar_view.visible()
        }
        notePopupWrapper.dismiss()
    }

    private fun expandPlayer() {
        apl_course_player_content?.setExpanded(true, true)
    }

    override fun onPause() {
        // Records whether the chapter list reached its bottom before the pause proceeds.
        presenter?.setFullBrowsing(chapterFragment.isScrollBottom())
        super.onPause()
    }

    /**
     * Expands the player before disabling scroll, so it is pinned fully open rather than half
     * collapsed.
     */
    fun forbidPlayerDrag() {
        expandPlayer()
        apl_course_player_content?.disableScroll()
    }

    /**
     * Unpins only in portrait and only while nothing plays; otherwise the player stays pinned.
     */
    fun resetPlayerDrag() {
        if (isPortrait() && !course_player.isPlaying()) {
            apl_course_player_content?.enableScroll()
        }
    }

    /**
     * 初始化tab
     */
    private fun initTabView(detail: CourseDetail) {
        // 笔记tab标题，带笔记数量
        fun buildNoteTab(detail: CourseDetail): SpannableStringBuilder {
            // Counts map as follows: 0 or negative gives no suffix, 42 gives "(42)", and 1000 or
            // more gives "(999+)". The label uses the big font and the count uses the tiny,
            // vertically centred font.
            val count = when {
                detail.noteCnt <= 0 -> ""
                detail.noteCnt >= 1000 -> "(999+)"
                else -> "(" + detail.noteCnt + ")"
            }
            return SpanUtils()
                .append(getString(R.string.class_detail_tab_note))
                .setFontSize(resources.getDimension(R.dimen.textSizeBig).toInt())
                .append(" ").append(count)
                .setFontSize(resources.getDimension(R.dimen.textSizeTiny).toInt())
                .setVerticalAlign(SpanUtils.ALIGN_CENTER).create()
        }

        // Titles and fragments are filled in step, so index i of one list matches index i of the
        // other. The order is chapter, optional highlight, optional handouts, note, and optional
        // interaction, so the note tab can sit at index 1, 2 or 3.
        val tabNames = ArrayList<CharSequence>()
        val fragments = ArrayList<Fragment>()
        //目录
        tabNames.add(getString(R.string.class_detail_tab_index))
        fragments.add(chapterFragment)
        //知识点
        if (presenter?.isHighlightVisible() == true) {
            tabNames.add(getString(R.string.class_detail_tab_highlight))
            fragments.add(highlightPortFragment)
            // The highlight page reports after-class items back through onClickAfterClass.
            highlightPortFragment.onAfterClassCallback = this
        }
        //资料
        if (presenter?.isHandoutsVisible() == true) {
            tabNames.add(getString(R.string.class_detail_tab_file))
            fragments.add(handoutsPortFragment)
        }
        //笔记
        tabNames.add(buildNoteTab(detail))
        fragments.add(courseNoteFragment)
        //互动
        if (detail.isLiveCourse || detail.isLiveAndVodCourse) {
            tabNames.add(getString(R.string.class_detail_tab_interact))
            fragments.add(courseInteractFragment)
        }

        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))

        // Tab titles fade between the prompt and primary colours and grow from the big to the
        // title text size as they become selected.
        vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(
            this.color(R.color.mba_prompt_text_color), this.color(R.color.mba_primary_text_color),
            resources.getDimension(R.dimen.textSizeBig), resources.getDimension(R.dimen.textSizeTitle),
            0.5f, 0.7f, true, true
        ))
        IndicatorViewPager(vp_indicator, viewPager).apply {
            setAdapter(SingleTextAdapter(this@CoursePlayerActivity, fragments, tabNames, supportFragmentManager))
            setClickIndicatorAnim(false)
            // With the limit equal to the page count (5 when all tabs show), no page is destroyed
            // while swiping.
            setPageOffscreenLimit(fragments.size)
        }

        // Posted so the adapter is attached before the jump. An out-of-range index is ignored:
        // with 3 tabs (0 to 2), an outer index of 3 leaves the pager on tab 0.
        viewPager.post {
            val tabIndex = presenter?.outerSwitchTabIndex() ?: 0
            if (tabIndex >= 0 && tabIndex < vp_indicator.indicatorAdapter.count) {
                viewPager.setCurrentItem(tabIndex, false)
            }
        }
    }

    /**
     * Highlight and handout flags go into the view model before the tabs are built. The more
     * button shows only when the course can be shared.
     */
    override fun provideCourseDetails(course: CourseDetail) {
        viewModel.courseShowHighlight = course.hasOutlook
        viewModel.courseShowHandout = course.hasHandout
        viewModel.courseDetail = course
        iv_pause_more.visible(course.canShare())
        initTabView(course)
    }

    override fun preparePlayer(section: Section) {
        presenter?.preparePlayer(section)
    }

    override fun processPlayerPause() {
        playerHolderV2?.pause()
    }

    override fun prepareLive() {
        playerHolderV2?.pause()
    }

    /**
     * Shows the question message over the player and highlights the section in the chapter list.
     */
    override fun prepareQuesSection(section: Section) {
        playerHolderV2?.buildQuesMassage(section)
        chapterFragment.switchSection(section)
    }

    fun providePlayProgress(progress: Int) {
        courseInteractFragment.providePlayProgress(progress)
    }

    /**
     * Expands the player after starting playback so the new video is fully visible.
     */
    override fun prepareMainPlayer(videoInfo: MBAVideoInfo, isLocal: Boolean) {
        course_player.setDataSource(videoInfo)
        course_player.startPlay(isLocal = isLocal)
        expandPlayer()
    }

    override fun provideInteract(sectionId: Int, srtUrl: String?, ms: Int) {
        courseInteractFragment.provideSrt(sectionId, srtUrl, ms)
    }

    /**
     * Labels are set before showing so the dialog opens with them; showing it pauses playback
     * through its doOnShow.
     */
    override fun provideEvaluateLabels(list: List<EvaluateLabel>) {
        sectionRatingDialog.setLabels(list)
        sectionRatingDialog.show()
    }

    /**
     * buildTitleDialog may return null, in which case nothing is shown. The first action continues
     * the saved paper and the second restarts it.
     */
    override fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit) {
        buildTitleDialog(
            R.string.ques_exam_goon_alert,
            R.string.ques_exam_goon, R.string.ques_exam_restart,
            { goOn() }, { delete() }
        )?.show()
    }

    override fun postAudioSkip(sectionId: String) {
        AudioActionDispatcher.postSkip(this, sectionId)
    }

    override fun jumpWechat() {
        processPlayerPause()
    }

    /**
     * Used when playback came from a note: pins the player and shows the end cover, whose action
     * opens the next note through the chapter list.
     */
    override fun onPlayEndPracticeAndNoteCover(
        canPlay: Boolean,
        curSection: Section,
        nextVideo: Section?,
        nextNote: NotePlayInfo
    ) {
        forbidPlayerDrag()
        playerHolderV2?.buildPlayEndFromNoteMassage(nextVideo) {
            chapterFragment.processNoteSectionClick(nextNote)
        }
    }

    /**
     * Without a next section nothing happens. Otherwise a toast names the next section's kind, and
     * landscape only opens the selections panel. In portrait, a practice, paper or material
     * section shows the practice cover unless it is step-locked, in which case the replay cover
     * shows; any other section shows replay. For example, an unlocked next quiz in portrait gives
     * the practice cover, and a next video gives replay.
     */
    override fun onPlayEndPracticeCover(canPlay: Boolean, curSection: Section, nextSection: Section?) {
        nextSection ?: return
        forbidPlayerDrag()
        when {
            nextSection.isDatum -> {
                toastShort("下节是资料学习，请点击目录进入")
            }
            nextSection.isQues || nextSection.isPaper -> {
                toastShort("下节是习题练习，请点击目录进入")
            }
            nextSection.isLiving -> {
                toastShort("下节正在直播，请点击目录观看")
            }
            nextSection.isLiveWait -> {
                toastShort("下节直播未开始，请点击目录切换其他小节")
            }
            nextSection.isLiveEnd -> {
                toastShort("下节直播已结束，请点击目录切换其他小节")
            }
        }

        val isLandscape = isLandscape()
        if (isLandscape) {
            course_player.handlerClickEvent(PlayerOperationEvent.CLICK_SELECTIONS, null)
        }

        if (!isLandscape) {
            if (nextSection.isQues || nextSection.isPaper || nextSection.isDatum) {
                if (nextSection.isStepLock) {
                    playReplay(curSection)
                    return
                }
                playerHolderV2?.buildPracticeMassage(canPlay, nextSection, curSection) {
                    // A material section opens its file in the PDF viewer and is marked finished
                    // in the chapter list.
                    PdfViewActivity.start(this, nextSection.fileUrl, nextSection.title)
                    chapterFragment.finishDatum(nextSection.id)
                }
            } else {
                playReplay(curSection)
            }
        }
    }

    //点击目录处理
    override fun onSectionClick(section: Section) {
        // Step-locked sections are ignored. For others, play mode returns to normal, and audio is
        // switched back to video only for sections that can be jumped to.
        if (!section.isStepLock) {
            presenter?.changePlayFromNormal()
            // 音频播放中时切回视频
            if (section.canJump() && AudioPlayback.isRunning) {
                playerHolderV2?.toggleAudio(false)
            }
        }
    }

    override fun onSectionChildClick(section: Section) {
        if (AudioPlayback.isRunning) {
            playerHolderV2?.toggleAudio(false)
        }
    }

    /**
     * Landscape opens the selections panel; portrait shows the replay cover over the player.
     */
    override fun playReplay(section: Section) {
        if (isLandscape()) {
            course_player.handlerClickEvent(PlayerOperationEvent.CLICK_SELECTIONS, null)
        } else {
            playerHolderV2?.buildReplayMassage(section)
        }
    }

    /**
     * Checks run in a fixed order: step lock first, then live waiting (with the start time
     * formatted into the text), then live ended, otherwise no video yet.
     */
    override fun assignSectionNoCanPlay(section: Section) {
        if (section.isStepLock) {
            playerHolderV2?.buildMassage(getString(R.string.please_unlock_first))
            return
        }
        if (section.isLiveWait) {
            playerHolderV2?.buildMassage(String.format(getString(R.string.live_waiting_notice), section.startTime))
            return
        }
        if (section.isLiveEnd) {
            playerHolderV2?.buildMassage(getString(R.string.live_end_msg))
        } else {
            playerHolderV2?.buildMassage(getString(R.string.course_no_video_now))
        }
    }

    override fun playFinished() {

    }

    override fun onPlayerClearAction() {
        course_player.sendPlayStatusClearAction()
    }

    /**
     * Landscape hands the result to the view model; portrait opens the plan dialog first and then
     * gives it the data.
     */
    override fun onStudyPlanCompleted(dxFinishResult: DxMissionFinishResult) {
        val isLandscape = isLandscape()
        if (isLandscape) {
            viewModel.showStudyPlan(dxFinishResult)
        }
        if (!isLandscape) {
            coursePlanDialog.show()
            coursePlanDialog.provideDxMissionData(dxFinishResult)
        }
    }

    override fun switchSection(section: Section) {
        chapterFragment.switchSection(section)
    }

    override fun playVideoBegin() {
        chapterFragment.playBegin()
    }

    override fun playVideoPause() {
        chapterFragment.playPause()
    }

    /**
     * Playback end unpins the player if the screen is portrait.
     */
    override fun playVideoEnd() {
        resetPlayerDrag()
        chapterFragment.playEnd()
    }

    override fun playVideoEndFromNote() {
        resetPlayerDrag()
        // The block runs as a suspend lambda; the chapter click is moved onto the main dispatcher
        // because it touches views, and a null note opens nothing.
        presenter?.findNextNote {
            val info = courseNoteFragment.playSectionEnd(this)
            withContext(Dispatchers.Main) {
                if (info != null) {
                    chapterFragment.processNoteSectionClick(info)
                }
            }
        }
    }

    override fun onSectionListScroll(foldAnim: Boolean, holdAnim: Boolean) {
    }

    /**
     * Both progress overloads, Int and Float, go straight to the chapter list.
     */
    override fun playVideoProgress(progress: Int) {
        chapterFragment.playProgress(progress)
    }

    override fun playVideoProgress(progress: Float) {
        chapterFragment.playProgress(progress)
    }

    /**
     * Callbacks are reassigned on each call so they capture the current note. Play-now pauses and
     * opens the landscape player for a result with request code 258 and extras fileId, title and
     * from = 1.
     */
    override fun displayNotePopup(note: CorrelationNote) {
        notePopupWrapper.apply {
            onNowPlayClick = {
                processPlayerPause()
                goActivityForResult(
                    LandVideoPlayerActivity::class.java,
                    258,
                    "fileId" to note.fileId, "title" to note.title, "from" to 1
                )
            }
            // Success comes back through makeNoteSuccess.
            onMarkOptClick = { _ -> presenter?.markNote(note, true) }

            toVodPop(note)
            show()
        }
    }

    /**
     * The popup is always marked; the note list updates only when the presenter asks for it.
     */
    override fun makeNoteSuccess(newNote: CorrelationNote, isRefreshList: Boolean) {
        notePopupWrapper.onMark()
        if (isRefreshList) {
            courseNoteFragment.refreshMarkToList(newNote)
        }
    }

    override fun refreshNoteTryLeft(left: Int) {
        courseNoteFragment.refreshNoteTryLeft(left)
    }

    /**
     * Does nothing when the presenter has no course. CopyLink puts the resolved share URL on the
     * clipboard and shows a toast. Browser opens it through ACTION_VIEW, and if no app handles
     * that, the exception is caught and nothing is shown. Platforms not listed are ignored.
     */
    fun doShare(videoSharePlatform: VideoSharePlatform) {
        presenter?.course()?.let { courseDetail ->
            val shareComponent = ShareComponent(
                this@CoursePlayerActivity, getString(R.string.com_share_course_title),
                courseDetail.title, courseDetail.shareUrl,
                imgUrl = courseDetail.imgV440
            )
            when (videoSharePlatform) {
                VideoSharePlatform.QQ -> {
                    shareComponent.shareUrlQQ()
                }
                VideoSharePlatform.Weibo -> {
                    shareComponent.shareUrlWeibo()
                }
                VideoSharePlatform.Wechat -> {
                    shareComponent.shareUrlWechat()
                }
                VideoSharePlatform.TimeLine -> {
                    shareComponent.shareTimeline()
                }
                VideoSharePlatform.CopyLink -> {
                    val cmb =
                        this@CoursePlayerActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.text = shareComponent.realShareUrl
                    toastShort(R.string.com_copy_link_success)
                }
                VideoSharePlatform.Browser -> {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(shareComponent.realShareUrl))
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {

                    }
                }
                VideoSharePlatform.CompanyWeChat -> {
                    shareComponent.shareEWx()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only a course known to be unbought stops here; a null course passes through. The tag view is
     * set first so either path below uses it. Plus members open the note dialog directly, while
     * others go through the trial-count check, which may lead to setupPlusTryDialog.
     */
    fun onSnap(view: View) {
        if (presenter?.course()?.isBuy == false) {
            toastShort(R.string.course_not_buy_alert)
            return
        }
        noteTagDialog.setTagView(view)
        val isPlusVip = UserController.isPlusMember()
        if (isPlusVip) {
            setupNoteDialog()
        } else {
            presenter?.checkTryNoteCount(view)
        }
    }

    /**
     * Pauses playback, stores the alert flag, and lets the trial action open the note dialog.
     */
    override fun setupPlusTryDialog(left: Int) {
        processPlayerPause()
        UserController.savePlayerNotePlusAlert(true)
        plusTryDialog.setLeft(left)
            .tryAction {
                setupNoteDialog()
            }
            .show()
    }

    override fun setupNoteDialog() {
        noteTagDialog.show()
    }

    fun onPlayerNextClick() {
        chapterFragment.onPlayerNextClick()
    }

    override fun showShareSheet(course: CourseDetail) {
        ShareSheet(this@CoursePlayerActivity)
            .provideShareTitle(getString(R.string.com_share_course_title))
            .provideShareUrl(course.shareUrl)
            .provideSharePageName(viewName())
            .provideShareContent(course.title)
            .provideShareImgUrl(course.imgV440)
            .setShareType(ShareType.URL)
            .showActionBrowser()
            .apply {
                // The extra enterprise share option is offered only up to API level TIRAMISU.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    showEWx()
                }
            }
            .show()
    }

    override fun uploadNoteSuccess() {
        courseNoteFragment.refreshNoteList()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // A null event id matches no branch. Branch 97 expects obg to be a SectionExamResultEvent,
        // and in landscape it also reopens the highlights panel.
        when (event.eventId) {
            BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_NOTE, BusEvent.EVENT_REFRESH_MBA_NOTE_FROM_HANDOUTS -> {
                presenter?.refreshMbaNote(event.obg)
            }
            BusEvent.EVENT_NEED_PAUSE_VIDEO -> {
                processPlayerPause()
            }
            BusEvent.EVENT_COURSE_PRACTICE_COMPLETE -> {
                viewModel.updateHomework(event.obg as SectionExamResultEvent)
                chapterFragment.refreshSectionPracticeStatic(event.obg as SectionExamResultEvent)
                if (isLandscape()) {
                    course_player.handlerClickEvent(PlayerOperationEvent.CLICK_SECTION_HIGHLIGHTS, true)
                }
            }
            BusEvent.EVENT_COURSE_RECORD_UPDATE -> {
                chapterFragment.refreshRecordAfterCheckFinish()
            }
        }
    }

    /**
     * Created on first access without synchronization. Its height is the screen height minus the
     * player height, so the dialog fills the space below the player.
     */
    internal val coursePlanDialog: CoursePlanDialog by lazy(NONE) {
        CoursePlanDialog(
            this@CoursePlayerActivity,
            ScreenUtils.getScreenHeight() - getCoursePlayerSize().height(),
            this,
            viewModel
        )
    }

    // 课件dialog
    internal val courseMaterialDialog: CourseMaterialDialog by lazy(NONE) {
        // Same sizing as the plan dialog, but based on the app screen height.
        CourseMaterialDialog(
            this@CoursePlayerActivity,
            ScreenUtils.getAppScreenHeight() - getCoursePlayerSize().height(),
            this,
            viewModel,
            this
        )
    }

    /**
     * Returns an empty string when there is no presenter.
     */
    private fun getCourseId(): String {
        return presenter?.courseId ?: ""
    }

    private fun getSectionId(): String {
        return presenter?.playSectionId ?: ""
    }

    /**
     * Lazy, so the intent has been parsed before the arguments are read.
     */
    internal val chapterFragment: CourseChapterFragment by lazy {
        // 参数优先从路由Uri读取，否则从Intent extra读取
        val mbaUri = intent.toMbaUri
        // The extra key is spelled "taskdId" for both sources, and a missing value becomes 0.
        val taskId = if (mbaUri == null) {
            intent?.getIntExtra("taskdId", 0)
        } else {
            mbaUri.getQueryParameter("taskdId")?.toSafeInt() ?: 0
        } ?: 0
        val isAIClass = if (mbaUri == null) {
            intent?.getBooleanExtra("isAIClass", false)
        } else {
            mbaUri.getBooleanQueryParameter("isAIClass", false)
        } ?: false
        CourseChapterFragment.newInstance(
            getCourseId(), 2, taskId, isAIClass
        ).apply {
            eventListener = this@CoursePlayerActivity
            // The sectionId is added after creation; it is skipped if the fragment has no
            // arguments bundle.
            arguments?.putString("sectionId", getSectionId())
        }
    }

    /**
     * Created when the activity is constructed, unlike the lazy pages; it is added only when the
     * presenter allows it.
     */
    private val handoutsPortFragment = CourseHandoutsFragment.newPortInstance()

    private val highlightPortFragment = SectionHighlightFragment.newPortInstance()

    private val courseNoteFragment: CourseNoteFragment by lazy {
        CourseNoteFragment.newInstance(getCourseId()).apply {
            // The outer note id and type default to empty strings when absent.
            arguments?.putString("noteId", this@CoursePlayerActivity.presenter?.outerNoteId ?: "")
            arguments?.putString("note_type", this@CoursePlayerActivity.presenter?.outerNoteType ?: "")
        }
    }

    private val courseInteractFragment: CourseInteractFragment by lazy {
        CourseInteractFragment.newInstance(getCourseId())
    }

    private val noteTagDialog: NoteTagDialog by lazy {
        // isEdit is shared by the show, dismiss and callback handlers of this one dialog and reset
        // on every show; choosing edit keeps the player paused on dismiss.
        val isEdit = Ref.BooleanRef()
        NoteTagDialog(this).apply {
            doOnShow(NoteTagShowHandler(isEdit, this@CoursePlayerActivity))
            doOnDismiss(NoteTagDismissHandler(isEdit, this@CoursePlayerActivity))
            setOnCallBack(NoteTagCallbackHandler(isEdit, this@CoursePlayerActivity))
        }
    }

    /**
     * The buy action opens the Plus centre (PlusCenterOpener); the trial action, set in
     * setupPlusTryDialog, opens the note dialog. build() returns the configured dialog.
     */
    private val plusTryDialog: PlusTryDialog by lazy(mode = NONE) {
        PlusTryDialog(this).apply {
            buyAction(PlusCenterOpener(this@CoursePlayerActivity))
        }.build()
    }

    /**
     * Lazy because course_player exists only after the layout is set.
     */
    private val notePopupWrapper: NotePopupWrapper by lazy {
        NotePopupWrapper(course_player, this)
    }

    /**
     * Showing the dialog pins the player and pauses playback; dismissing it unpins the player if
     * idle. Stars and label go to the presenter.
     */
    private val sectionRatingDialog: SectionRatingDialog by lazy {
        SectionRatingDialog(this).apply {
            doOnShow {
                forbidPlayerDrag()
                processPlayerPause()
            }
            doOnDismiss {
                resetPlayerDrag()
            }
            setCallBack(SectionRatingEvaluateHandler(this@CoursePlayerActivity))
        }
    }

    fun jumpHandouts() {
        presenter?.jumpHandouts()
    }

    /**
     * With audio running, the value is turned into a fraction of the section's timeLong: progress
     * 30 with timeLong 120 gives 0.25. Without a playing section nothing happens. For video, the
     * raw value goes to the holder.
     */
    fun onSeekTime(progress: Float) {
        if (AudioPlayback.isRunning) {
            presenter?.getPlaySection()?.let { section ->
                AudioActionDispatcher.postSeekToPercent(this@CoursePlayerActivity, progress / (section.videoInfo?.timeLong ?: 0))
            }
        } else {
            playerHolderV2?.seek(progress)
        }
    }

    // 讲义做笔记等操作时暂停播放
    fun handoutNeedVideoPause() {
        playerHolderV2?.pause()
    }

    fun handoutNeedVideoResume() {
        playerHolderV2?.resume()
    }

    /**
     * Teardown runs before super.finish(): presenter, then chapter list, then player holder.
     * Touching chapterFragment here creates it if it was never built.
     */
    override fun finish() {
        presenter?.onFinish()
        chapterFragment.exitPlayer()
        playerHolderV2?.destroy()
        super.finish()
    }

    override fun onClickAfterClass(homework: SectionHomeWork) {
        chapterFragment.processSectionChildClick(homework)
    }

    /**
     * super.onBackPressed() is not called; the player's own handler decides what back does.
     */
    override fun onBackPressed() {
        course_player.onBackPressed()
    }

    /**
     * The popup is right-aligned to the more button, shifted 5dp left, dims the background by
     * half, and fades in and out over 250 ms. The share row dismisses it and asks the presenter to
     * share, and the course and video rows are hidden each time data is bound.
     */
    private val playerTitleBarMorePopup: Layer by lazy {
        AnyLayer.popup(iv_pause_more)
            .horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
            .offsetXdp(-5f)
            .backgroundAlign(false)
            .contentView(R.layout.mba_player_port_more)
            .backgroundDimAmount(0.5f)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f)
                        .setDuration(250L)
                }

                override fun createOutAnimator(target: View): Animator {
                    return ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)
                        .setDuration(250L)
                }
            })
            .onClickToDismiss({ _, _ ->
                presenter?.onShareCourse()
            }, R.id.tv_port_share)
            .bindData {
                it.requireView<View>(R.id.ll_more_course).gone()
                it.requireView<View>(R.id.ll_more_video).gone()
                it.requireView<View>(R.id.tv_port_share).visible()
            }
    }

}
